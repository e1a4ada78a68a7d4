/*
 * Registers the activity with the default EventBus when it is created, and unregisters it in
 * onDestroy before the superclass teardown, so subscribers get events only between those two
 * calls.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class Act_Eventbus_compat extends AdActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
