/*
 * Checks that PromoConfigListener copies Firebase Remote Config values into the activity's shared
 * preferences once a fetch completes. The expected 3, 3 and true must match the config_def
 * defaults registered at the start, since those are the values the config holds.
 */
package app.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PromoConfigListenerTest {

    @Test
    public void theRemoteConfigDefaultsAreStored() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaultsAsync(R.xml.config_def);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
        // prefs is set by hand because the activity is only built, not created.
        a.prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // AsyncTasks run inline, so any work the listener starts is finished before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // onComplete is called directly with the fetchAndActivate task instead of being registered
        // as a listener.
        new PromoConfigListener(a, config).onComplete(config.fetchAndActivate());

        assertEquals(3L, a.prefs.getLong("min_rate", 0L));
        assertEquals(3L, a.prefs.getLong("min_rate_day", 0L));
        assertTrue(a.prefs.getBoolean("banner_priority", false));
    }
}
