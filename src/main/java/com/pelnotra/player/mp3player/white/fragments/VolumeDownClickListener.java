/*
 * Click handler that forwards a volume-down press as "msg_vol_down" through MainActivity's
 * SendMsg; the host activity must be a MainActivity, or the cast throws.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.view.View;

import com.pelnotra.player.mp3player.white.MainActivity;

final class VolumeDownClickListener implements View.OnClickListener {
    final VolumeFragment fragment;

    VolumeDownClickListener(final VolumeFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        ((MainActivity) this.fragment.getActivity()).SendMsg("msg_vol_down");
    }
}
