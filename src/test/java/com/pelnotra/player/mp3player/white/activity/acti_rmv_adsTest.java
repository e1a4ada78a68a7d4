/*
 * Clicks the second child of the acti_rmv_ads root layout and reads the "key_ip" preference, first
 * with StoreBilling unpaid and then paid.
 */
package com.pelnotra.player.mp3player.white.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import billing.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class acti_rmv_adsTest {

    boolean buy() {
        acti_rmv_ads a = Robolectric.buildActivity(acti_rmv_ads.class).setup().get();
        // Depends on the screen's layout order: the clicked view is the root layout's child at
        // index 1.
        ViewGroup screen = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(1).performClick();
        return a.prefs.getBoolean("key_ip", false);
    }

    @Test
    public void adsGoOffOnlyOnAPaidAnswer() {
        assertFalse(buy());
        StoreBilling.setPaid(true);
        try {
            assertTrue(buy());
        } finally {
            // Resets the static paid flag, even when the assertion fails, so later tests start
            // unpaid.
            StoreBilling.setPaid(false);
        }
    }
}
