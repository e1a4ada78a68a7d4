/*
 * Checks that dragging a queue row by its handle reorders the playback queue. A fake MediaStore
 * answers the fragment's song lookup, a proxy service keeps the queue in a list and applies
 * moveQueueItem to it, and synthetic touch events drag the first row onto the third. Both the
 * service's list and the adapter's ids must end as 2, 3, 1.
 */
package app.albums.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.drag.DragSortListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mediautil.MusicUtils;
import app.testing.FakeService;
import app.testing.QueryProvider;

@RunWith(RobolectricTestRunner.class)
public class QueueFragmentTest {

    /** MediaStore with songs 1..9; album id = song id. */
    public static class Songs extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            // One row per selection argument, in argument order; every column other than title,
            // artist and duration takes the id.
            for (String a : args) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals("title") || projection[i].equals("artist") ? "song " + a
                            : projection[i].equals("duration") ? 180000 : Long.valueOf(a);
                }
                c.addRow(row);
            }
            return c;
        }
    }

    final List<Long> serviceQueue = new ArrayList<>(Arrays.asList(1L, 2L, 3L));

    @After
    public void tearDown() {
        MusicUtils.service = null;
    }

    @Test
    public void draggingARowByItsHandleMovesTheSongInTheServiceQueue() {
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MusicUtils.service = FakeService.of((method, args) -> {
            switch (method.getName()) {
                case "getQueue":
                    // Built as a fresh long[] on each call, so the fragment sees the list as it
                    // stands after any move.
                    return serviceQueue.stream().mapToLong(Long::longValue).toArray();
                case "moveQueueItem":
                    // The (int) casts select List.remove(int index), not remove(Object). Moving
                    // from 0 to 2 on [1, 2, 3] removes 1 and inserts it at index 2, giving [2, 3,
                    // 1].
                    serviceQueue.add((int) args[1], serviceQueue.remove((int) args[0]));
            }
            return null;
        });
        QueueFragment f = LibraryTabsTest.show(new QueueFragment());
        // Lets the queue load finish so the three rows are laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DragSortListView list = f.listView;
        assertEquals(3, list.getChildCount());

        View handle = list.getChildAt(0).findViewById(R.id.icon);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        // Converts the handle's bounds into list coordinates, which is where the touch events are
        // delivered.
        list.offsetDescendantRectToMyCoords(handle, r);
        View third = list.getChildAt(2);
        // The drop point is the vertical middle of the third row.
        int targetY = (third.getTop() + third.getBottom()) / 2;
        long t = SystemClock.uptimeMillis();
        // One gesture sharing a down time: press on the handle, move halfway, move to the target
        // and release, 50 ms apart.
        touch(list, t, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(list, t, 50, MotionEvent.ACTION_MOVE, r.centerX(), (r.centerY() + targetY) / 2);
        touch(list, t, 100, MotionEvent.ACTION_MOVE, r.centerX(), targetY);
        touch(list, t, 150, MotionEvent.ACTION_UP, r.centerX(), targetY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList(2L, 3L, 1L), serviceQueue);
        assertEquals(2L, f.adapter.getItemId(0));
        assertEquals(1L, f.adapter.getItemId(2));
    }

    static void touch(View v, long down, int after, int action, int x, int y) {
        // The final 0 is the meta state. The event is recycled once dispatched because obtain()
        // draws from a shared pool.
        MotionEvent e = MotionEvent.obtain(down, down + after, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
