/*
 * Checks that turning on the equalizer switch enables MediaPlaybackService's equalizer and applies
 * the band level stored in the default preferences. The test registers an equalizer effect
 * descriptor and links the service component to the binder of a service it created itself. It then
 * starts the activity and drains the main looper so the activity has its connection and its band
 * panel before the click.
 */
package com.pelnotra.player.mp3player.white.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioEffect;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Test
    public void switchAppliesTheStoredBandLevelsToThePlayingSession() {
        // Makes AudioEffect.queryEffects report an equalizer, with a random UUID as the
        // implementation id.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_EQUALIZER.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "Equalizer", "test"));
        Application app = RuntimeEnvironment.getApplication();
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                service.onBind(new Intent(app, MediaPlaybackService.class)));

        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // One label and one slider per band, shown once the service is bound.
        assertEquals(View.VISIBLE, activity.eqPanel.getVisibility());
        // Two views per band, a label and a slider, so a 5-band equalizer would give 10 children.
        assertEquals(2 * service.effects.equalizerInfo.numberOfBands, ((ViewGroup) activity.eqPanel).getChildCount());
        int low = service.effects.equalizerInfo.bandLevelRange[0];
        // Stores the lowest allowed level for band 1 before the click, so the level read back
        // afterwards shows the stored value was applied.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("eq_band_1", low).commit();
        activity.eqSwitch.performClick();
        assertTrue(service.effects.equalizer.getEnabled());
        assertEquals(low, service.effects.equalizer.getBandLevel((short) 1));
        // The switch state is also saved under "eqkey".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("eqkey", false));
    }
}
