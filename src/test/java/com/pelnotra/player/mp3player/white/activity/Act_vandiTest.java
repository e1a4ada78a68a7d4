package com.pelnotra.player.mp3player.white.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.testing.FakeService;

/**
 * Tests the drive screen Act_vandi against a FakeService proxy, which records every method name it
 * receives in calls. The proxy answers a queue position of 1, a queue size of 5 and a fixed path,
 * and returns null for all other methods. One test checks the track counter text, the other feeds
 * a leftward drag on the album art and looks for skipToNext.
 */
@RunWith(RobolectricTestRunner.class)
public class Act_vandiTest {

    /**
     * Every method name the fake receives, in call order; it is an instance field, so it starts
     * empty for each test.
     */
    final List<String> calls = new ArrayList<>();

    /** Drive screen bound to a service playing item 2 of a queue of 5. */
    Act_vandi driveScreen() {
        Act_vandi a = Robolectric.buildActivity(Act_vandi.class).setup().get();
        a.playbackService = FakeService.of((method, args) -> {
            calls.add(method.getName());
            switch (method.getName()) {
                // Zero-based position 1, which the counter shows as 2.
                case "getQueuePosition": return 1;
                case "getQueueSize": return 5;
                case "getPath": return "/music/song.mp3";
            }
            return null;
        });
        return a;
    }

    @Test
    public void counterShowsTheOneBasedQueuePositionOfTheQueueSize() {
        Act_vandi a = driveScreen();
        a.updateTrackInfo();
        assertEquals("2/5", a.counterText.getText().toString());
    }

    @Test
    public void leftFlingOnTheArtGoesToTheNextSong() {
        Act_vandi a = driveScreen();
        long t = SystemClock.uptimeMillis();
        // x goes from 250 to 50 while y stays at 100: a 200 px leftward drag over 40 ms.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 50}};
        for (int i = 0; i < moves.length; i++) {
            // All events share one downTime t and are spaced 20 ms apart; metaState is 0.
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, moves[i][0], moves[i][1], 100, 0);
            a.onTouch(a.albumArt, e);
            e.recycle();
        }
        assertTrue(calls.contains("skipToNext"));
    }
}
