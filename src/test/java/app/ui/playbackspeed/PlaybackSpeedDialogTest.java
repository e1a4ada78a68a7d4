/*
 * Exercises PlaybackSpeedDialog against a fake playback service placed in the static
 * MusicUtils.service. The fake keeps speed and pitch in a two-element array. The test can
 * therefore read what the dialog's seek bar listeners wrote and what syncSeekBars reads back.
 * tearDown clears the static slot so later tests do not see the fake.
 */
package app.ui.playbackspeed;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import app.mediautil.MusicUtils;
import app.mediautil.PlaybackRemote;
import app.testing.FakeService;

@RunWith(RobolectricTestRunner.class)
public class PlaybackSpeedDialogTest {

    /** What the service holds: speed (codes 15/16) and pitch (codes 17/14). */
    final float[] speedAndPitch = {1f, 1f};

    /**
     * Only four method names are answered. FakeService turns the null returned for any other call
     * into 0 or false where the return type is a primitive.
     */
    PlaybackRemote fakeService() {
        return FakeService.of((m, args) -> {
            switch (m.getName()) {
                // Each setter stores its float argument and returns null, which suits a void
                // method.
                case "setPlaybackSpeedValue": speedAndPitch[0] = (Float) args[0]; return null;
                case "getSpeed": return speedAndPitch[0];
                case "setPitch": speedAndPitch[1] = (Float) args[0]; return null;
                case "getPitch": return speedAndPitch[1];
            }
            return null;
        });
    }

    @After
    public void tearDown() {
        MusicUtils.service = null;
    }

    @Test
    public void theBarsSetSpeedAndPitchInTheServiceAndTheLabelResetsSpeed() {
        MusicUtils.service = fakeService();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PlaybackSpeedDialog dialog = new PlaybackSpeedDialog();
        dialog.show(activity.getSupportFragmentManager(), "speed");
        // Idling the main looper lets the dialog build its views before the listeners and bars are
        // used.
        ShadowLooper.shadowMainLooper().idle();

        // Speed progress 200 is expected to give speed 3, and pitch progress 0 to give pitch 1/3.
        dialog.speedSeekListener.onProgressChanged(dialog.speedSeek, 200, true);
        dialog.pitchSeekListener.onProgressChanged(dialog.pitchSeek, 0, true);
        assertEquals(3f, speedAndPitch[0], 1e-4);
        assertEquals(1f / 3, speedAndPitch[1], 1e-4);
        assertEquals(MusicUtils.formatSpeed(3f), dialog.speedValueText.getText().toString());
        // syncSeekBars reads the speed back from the fake, and speed 3 puts the bar back at 200.
        dialog.syncSeekBars();
        assertEquals(200, dialog.speedSeek.getProgress());

        // Tapping the speed label resets speed to 1, which is bar position 100.
        dialog.speedValueText.performClick();
        assertEquals(1f, speedAndPitch[0], 0f);
        assertEquals(100, dialog.speedSeek.getProgress());
    }
}
