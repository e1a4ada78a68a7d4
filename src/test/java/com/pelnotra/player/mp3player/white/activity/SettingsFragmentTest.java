/*
 * Checks that choosing a primary colour in the settings fragment writes it to the default shared
 * preferences before the "thmclr" event goes out on the default EventBus. The subscriber reads the
 * stored value at the moment the event is delivered, so an event posted before the write would
 * record the old value.
 */
package com.pelnotra.player.mp3player.white.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.colorpick.ColorPickerPreference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Records each event with the primary colour stored when it arrives. */
    public static class Catcher {
        public SharedPreferences prefs;
        public String seen;

        @Subscribe
        public void onEvent(String e) {
            // Appends the stored int to the event text, or 0 when the key is absent; 0xFF112233
            // has its high bit set, so it prints as a negative decimal.
            seen = e + prefs.getInt("key_primary", 0);
        }
    }

    @Test
    public void aPickedColourIsStoredBeforeThmclrIsPosted() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PreferencesActivity.SettingsFragment f = new PreferencesActivity.SettingsFragment();
        a.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        Catcher c = new Catcher();
        c.prefs = PreferenceManager.getDefaultSharedPreferences(a);
        EventBus.getDefault().register(c);
        try {
            ((ColorPickerPreference) f.findPreference(a.getString(R.string.key_primarycolor))).onColorSelected(0xFF112233);
        } finally {
            // Unregistering in finally keeps this subscriber off the shared default bus for later
            // tests.
            EventBus.getDefault().unregister(c);
        }
        assertEquals("thmclr" + 0xFF112233, c.seen);
    }
}
