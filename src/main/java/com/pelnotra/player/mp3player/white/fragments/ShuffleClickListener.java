/*
 * Click handler that sends the "/open_on_phone" message through MainActivity's SendMsg; the
 * fragment's activity must be a MainActivity, or the cast throws.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.view.View;

import com.pelnotra.player.mp3player.white.MainActivity;

final class ShuffleClickListener implements View.OnClickListener {
    final ShuffleFrag fragment;

    ShuffleClickListener(final ShuffleFrag fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        ((MainActivity) this.fragment.getActivity()).SendMsg("/open_on_phone");
    }
}
