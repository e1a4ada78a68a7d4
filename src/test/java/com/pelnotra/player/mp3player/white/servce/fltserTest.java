/*
 * Starts fltser with an ACTION_START intent that carries a file URI and an id of "-1", with
 * overlay drawing allowed. It then checks that the service plays and that the last child of its
 * window stops the service when clicked.
 */
package com.pelnotra.player.mp3player.white.servce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class fltserTest {

    @Test
    public void playsTheSharedUriAndStopsOnClose() {
        String uri = "file:///sdcard/Music/song.mp3";
        // Gives this data source a 5000 ms duration and no preparation delay; ShadowMediaPlayer
        // fails on a data source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(uri)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Makes Settings.canDrawOverlays report true for the service.
        ShadowSettings.setCanDrawOverlays(true);
        Intent i = new Intent(fltser.ACTION_START).putExtra("uri", uri).putExtra("id", "-1");
        fltser s = Robolectric.buildService(fltser.class, i).create().startCommand(0, 1).get();
        // Drains the main looper so work the service posted to the main thread has run before
        // playback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.isPlaying());
        // The close control is the window's last child.
        s.window.getChildAt(s.window.getChildCount() - 1).performClick();
        assertTrue(shadowOf(s).isStoppedBySelf());
    }
}
