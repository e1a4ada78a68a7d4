/*
 * Checks DuplicatesFragment's scan against a fake MediaStore backed by three real files, two of
 * them with equal contents. The scan must report the ids of the equal pair, and its result rows
 * must bind through the fragment's adapter to show the file path and an m:ss duration.
 */
package app.albums.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import app.testing.QueryProvider;
import app.ui.adapter.TrackCursorAdapter;

@RunWith(RobolectricTestRunner.class)
public class DuplicatesFragmentTest {

    /**
     * Static because Robolectric builds the provider from its class, so the test hands it the file
     * paths through this field.
     */
    static String[] paths;

    /** MediaStore's audio table: the song with id n + 1 is the file paths[n]. */
    public static class Media extends QueryProvider {

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
            // Returns every path whatever the selection, with _id n + 1, duration 180000 ms,
            // album_id 7 and null for any other requested column.
            MatrixCursor c = new MatrixCursor(cols);
            for (int n = 0; n < paths.length; n++) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++)
                    row[i] = cols[i].equals("_id") ? (Object) (n + 1L) : cols[i].equals("_data") ? paths[n]
                            : cols[i].equals("duration") ? (Object) 180000L : cols[i].equals("album_id") ? (Object) 7L : null;
                c.addRow(row);
            }
            return c;
        }

    }

    /**
     * Writes content as UTF-8 into the app's files directory, replacing any file of that name, and
     * returns its path.
     */
    static String file(Context c, String name, String content) throws Exception {
        File f = new File(c.getFilesDir(), name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(content.getBytes("UTF-8"));
        }
        return f.getPath();
    }

    @Test
    public void equalFilesAreListedAsDuplicatesAndOthersAreNot() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // a.mp3 and c.mp3 share contents, so songs 1 and 3 are the duplicates and song 2 is not.
        paths = new String[]{file(c, "a.mp3", "same"), file(c, "b.mp3", "other"), file(c, "c.mp3", "same")};
        Robolectric.setupContentProvider(Media.class, "media");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DuplicatesFragment fragment = new DuplicatesFragment();
        fragment.loaded = true;
        host.getSupportFragmentManager().beginTransaction().add(fragment, "dup").commitNow();

        // Called directly, so the scan runs synchronously on the test thread.
        Cursor rows = fragment.new SongScanTask().doInBackground(new Void[0]);

        // Compared as sets because only membership matters, not order.
        assertEquals(new HashSet<>(Arrays.asList(1L, 3L)), new HashSet<>(Arrays.asList(fragment.songIds)));
        TrackCursorAdapter.TrackViewHolder row =
                (TrackCursorAdapter.TrackViewHolder) fragment.adapter.onCreateViewHolder(new FrameLayout(host), 0);
        rows.moveToFirst();
        fragment.adapter.bindCursorItem(row, rows, 0);
        // 180000 ms is three minutes, shown as 3:00, and the first result row's subtitle is the
        // path of song 1.
        assertEquals(paths[0] + " | 3:00", row.subtitle.getText() + " | " + row.duration.getText());
    }
}
