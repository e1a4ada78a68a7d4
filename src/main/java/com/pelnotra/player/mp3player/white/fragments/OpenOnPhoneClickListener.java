/*
 * Click handler that asks the hosting activity to send the "/open_on_phone" message; the fragment
 * must be attached to a MainActivity, or the cast fails.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.view.View;

import com.pelnotra.player.mp3player.white.MainActivity;

final class OpenOnPhoneClickListener implements View.OnClickListener {
    final OpenOnPhoneFrag fragment;

    OpenOnPhoneClickListener(final OpenOnPhoneFrag fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        ((MainActivity) this.fragment.getActivity()).SendMsg("/open_on_phone");
    }
}
