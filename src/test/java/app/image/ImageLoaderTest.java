/*
 * Checks that displayAlbumArt shows the picture stored for an album under "URI/<album id>" when
 * there is one, and otherwise shows the album-art address it is given.
 */
package app.image;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void theTagEditorsPictureWinsOverTheAlbumArt() {
        final String[] shown = new String[1];
        // displayImage is overridden to record the address instead of loading it.
        ImageLoader loader = new ImageLoader() {
            @Override
            public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
                shown[0] = uri;
            }
        };
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        loader.displayAlbumArt(prefs, 7, "content://media/external/audio/albumart/7", view);
        // With nothing stored, the address passed in is shown unchanged.
        assertEquals("content://media/external/audio/albumart/7", shown[0]);

        // A file address stored under URI/7 must now take the place of the content address.
        prefs.edit().putString("URI/7", "file:///sdcard/cover.jpg").commit();
        loader.displayAlbumArt(prefs, 7, "content://media/external/audio/albumart/7", view);
        assertEquals("file:///sdcard/cover.jpg", shown[0]);
    }
}
