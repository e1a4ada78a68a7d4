/*
 * Drives LibraryOrderDialog over a stored tab order. An attempt to untick the first tab is turned
 * back, the first two entries are swapped, and OK must write the swapped order to the same
 * preference.
 */
package app.albums.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.pelnotra.player.mp3player.white.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.adapter.CheckedChangeListener;

@RunWith(RobolectricTestRunner.class)
public class LibraryOrderDialogTest {

    @Test
    public void theLastShownTabStaysAndOkStoresTheNewOrder() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(a).edit()
                .putString("key_dragordrv4", "11,20,30,40,50,60,70,80,90,0").commit();
        LibraryOrderDialog d = new LibraryOrderDialog();
        d.show(a.getFragmentManager(), "");
        // Runs the show transaction now so the dialog, and d.adapter, exist before the next lines.
        a.getFragmentManager().executePendingTransactions();

        CheckBox box = new CheckBox(a);
        new CheckedChangeListener(d.adapter, 0).onCheckedChanged(box, false);
        // The fresh box starts unticked, so finding it ticked shows the listener put the tick
        // back.
        assertTrue(box.isChecked());
        d.adapter.onItemMove(0, 1);
        d.getDialog().findViewById(R.id.ok_button).performClick();

        // Moving 0 to 1 swaps 11 and 20, and 11 itself is unchanged, so the refused untick altered
        // nothing.
        assertEquals("20,11,30,40,50,60,70,80,90,0", PreferenceManager.getDefaultSharedPreferences(a)
                .getString("key_dragordrv4", null));
    }
}
