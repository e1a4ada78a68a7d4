/*
 * Tests QueueCursor over a fake MediaStore and a proxy playback service; the service supplies the
 * queue and the provider supplies the song rows. The cursor must present rows in queue order and
 * skip ids MediaStore lacks. It must also keep its rows and the service in step when items are
 * moved or removed.
 */
package app.cursor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.mediautil.PlaybackRemote;
import app.testing.FakeService;
import app.testing.QueryProvider;

@RunWith(RobolectricTestRunner.class)
public class QueueCursorTest {

    /** MediaStore holding songs 1..5, answered in id order like the real one. */
    public static class Songs extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            for (long id = 1; id <= 5; id++) {
                // Rows come out in id order whatever the order of args, and ids above 5 get no
                // row.
                for (String a : args) {
                    if (a.equals(String.valueOf(id))) c.addRow(new Object[]{id, "song " + id});
                }
            }
            return c;
        }
    }

    final List<String> calls = new ArrayList<>();

    QueueCursor cursorOver(long... queue) {
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        PlaybackRemote service = FakeService.of((method, args) -> {
            // Every call is recorded by name so tests can check which service methods were used.
            calls.add(method.getName());
            if (method.getName().equals("getQueue")) return queue;
            // int-returning methods get 1, since a null there could not be unboxed; every other
            // method gets null.
            return method.getReturnType() == int.class ? 1 : null;
        });
        return new QueueCursor(RuntimeEnvironment.getApplication(), service,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE});
    }

    List<Long> ids(Cursor c) {
        List<Long> ids = new ArrayList<>();
        // Starts from -1 so that earlier positioning does not skip rows.
        for (c.moveToPosition(-1); c.moveToNext(); ) ids.add(c.getLong(0));
        return ids;
    }

    @Test
    public void rowsFollowTheQueueAndSkipSongsMediaStoreLacks() {
        QueueCursor c = cursorOver(4, 2, 9, 5);
        // 9 is missing from MediaStore and is dropped, and 4 still leads although the provider
        // returns 2 first.
        assertEquals(List.of(4L, 2L, 5L), ids(c));
        assertTrue(c.moveToPosition(1));
        assertEquals("song 2", c.getString(1));
    }

    @Test
    public void movingARowMovesItInTheServiceAndHere() {
        QueueCursor c = cursorOver(1, 2, 3);
        c.moveItem(0, 2);
        assertTrue(calls.contains("moveQueueItem"));
        assertArrayEquals(new long[]{2, 3, 1}, c.queue);
        assertEquals(List.of(2L, 3L, 1L), ids(c));
    }

    @Test
    public void removingASongDropsItsRows() {
        QueueCursor c = cursorOver(1, 2, 1, 3);
        // Position 2 holds song 1, and both of its rows go, leaving 2 and 3.
        assertTrue(c.removeItem(2));
        assertEquals(List.of(2L, 3L), ids(c));
    }
}
