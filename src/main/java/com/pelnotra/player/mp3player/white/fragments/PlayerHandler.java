/*
 * Drives the player's repeating position refresh: message 1 makes the fragment refresh its
 * position and schedule the next update from the returned value, and other codes are ignored.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.os.Handler;
import android.os.Message;

final class PlayerHandler extends Handler{
    final PlayerFrag fragment;

    PlayerHandler(final PlayerFrag fragment){
        this.fragment = fragment;
    }

    public final void handleMessage(Message message){
        // Doing nothing once the activity is finishing also ends the refresh cycle, because no
        // further update is scheduled from here.
        if(fragment.getActivity().isFinishing()) {
            return;
        }

        switch(message.what){
            case 1:
                long l = fragment.refreshPosition();
                fragment.scheduleProgressUpdate(l);
                return;

            default:
                return;
        }
    }
}
