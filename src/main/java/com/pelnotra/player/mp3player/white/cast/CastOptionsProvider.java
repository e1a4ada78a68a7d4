/*
 * Supplies the Google Cast framework with its options through getCastOptions. These options set
 * the receiver application id from the app_id string resource, resume saved sessions, stop the
 * receiver application when a session ends, and attach media options that name MainActivity as the
 * expanded controller.
 */
package com.pelnotra.player.mp3player.white.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // This null value is passed into the media options, so no NotificationOptions object is
        // configured here.
        NotificationOptions notificationOptions = null;

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(MainActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setStopReceiverApplicationWhenEndingSession(true)
                .setResumeSavedSession(true)
                .setCastMediaOptions(mediaOptions)
                .setReceiverApplicationId(context.getString(R.string.app_id))
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        // Null means this provider adds no session providers of its own.
        return null;
    }
}
