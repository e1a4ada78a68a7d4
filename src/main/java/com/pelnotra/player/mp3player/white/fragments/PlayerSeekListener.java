/*
 * Forwards user drags on the seek bar to MainActivity as seek requests, throttled to one every 250
 * ms, and marks on the fragment whether a touch is in progress.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.os.SystemClock;
import android.widget.SeekBar;

import com.pelnotra.player.mp3player.white.MainActivity;

final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerFrag fragment;

    PlayerSeekListener(final PlayerFrag fragment1)
    {
        fragment = fragment1;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser)
        {
            long l = SystemClock.elapsedRealtime();
            // For example, moves at 1000, 1200 and 1300 ms send only the first and last.
            if(l - fragment.anInt > 250L)
            {
                fragment.anInt = l;
                ((MainActivity) fragment.getActivity()).sendSeekRequest(progress);
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        // A zero timestamp lets the first move of a new drag through at once.
        fragment.anInt = 0L;
        fragment.seekingTouch = true;
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        fragment.seekingTouch = false;
    }
}
