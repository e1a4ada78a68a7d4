/*
 * Checks that AdManager puts a banner in the linearlayout_ad slot only when the key_ip preference
 * is false. loadInto builds a new activity whose only content is that slot, sets the preference
 * and asks for a banner. It then returns the slot, so the test can look at its first child.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.pelnotra.player.mp3player.white.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    LinearLayout loadInto(boolean adsRemoved) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes at once, so AdManager reads the new value.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("key_ip", adsRemoved).commit();
        LinearLayout slot = new LinearLayout(a);
        slot.setId(R.id.linearlayout_ad);
        a.setContentView(slot);
        new AdManager(a).loadBanner(false, false);
        return slot;
    }

    @Test
    public void aBannerIsAskedForOnlyWhileAdsAreNotRemoved() {
        // With ads allowed the first child is an AdView; with key_ip true the slot stays empty.
        assertEquals(AdView.class, loadInto(false).getChildAt(0).getClass());
        assertNull(loadInto(true).getChildAt(0));
    }
}
