/*
 * The cursor asks the playback service for its queue of ids and reads those songs from MediaStore
 * in batches into one merged backing cursor. It maps each id to its row there, and onMove
 * translates a queue position into that row, so every getter reads the song at the chosen
 * position. removeItem and moveItem change the service's queue first and then the local id array.
 * Calling makeCursor again reloads everything.
 */
package app.cursor;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MergeCursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.HashMap;

import app.mediautil.PlaybackRemote;

/**
 * The now-playing queue as a cursor: one row per queued song, in queue order, with the columns of
 * the projection read from MediaStore. Songs of the queue that MediaStore no longer holds are
 * left out.
 */
public class QueueCursor extends AbstractCursor {
    public final Context context;
    public final String[] projection;
    public PlaybackRemote service;
    /**
     * Ids in display order: the service's queue with songs missing from MediaStore dropped.
     */
    public long[] queue;
    /**
     * The last position onMove accepted; removeItem and moveItem re-seat the backing cursor to it.
     */
    public int currentPosition;
    public Cursor cursor;
    /** Row of the MediaStore cursor for each song id. */
    public final HashMap<Long, Integer> rowOfId = new HashMap<>();

    public QueueCursor(Context context, PlaybackRemote service, String[] projection) {
        this.context = context;
        this.service = service;
        this.projection = projection;
        makeCursor();
    }

    public void makeCursor() {
        // The old state is cleared first, so every early return below leaves a count of 0.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        rowOfId.clear();
        queue = new long[0];
        long[] ids = null;
        try {
            // A failing service call is swallowed and ids stays null, giving an empty queue.
            ids = service.getQueue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ids == null || ids.length == 0) return;

        // One query for each 999 songs keeps every query within SQLite's limit of bound arguments.
        Cursor[] parts = new Cursor[(ids.length + 998) / 999];
        for (int part = 0; part < parts.length; part++) {
            // For 1000 ids there are (1000 + 998) / 999 = 2 parts: part 0 covers ids 0 to 998, and
            // part 1 starts at 999 with a count of 1.
            int from = part * 999, count = Math.min(999, ids.length - from);
            StringBuilder where = new StringBuilder(BaseColumns._ID + " IN (");
            String[] args = new String[count];
            for (int i = 0; i < count; i++) {
                where.append(i == 0 ? "?" : ",?");
                args[i] = String.valueOf(ids[from + i]);
            }
            where.append(")");
            // Each part is sorted by _ID, not queue order, so merged rows differ from queue
            // positions; rowOfId bridges the two.
            parts[part] = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, where.toString(), args, BaseColumns._ID);
        }
        // If the first query returns null, cursor stays null and the queue stays empty.
        if (parts[0] == null) return;
        cursor = new MergeCursor(parts);

        int idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        // This walks rows until moveToPosition fails past the end.
        for (int row = 0; cursor.moveToPosition(row); row++) {
            rowOfId.put(cursor.getLong(idColumn), row);
        }
        long[] found = new long[ids.length];
        int n = 0;
        // Service ids [5, 9, 7] with 9 missing from MediaStore give the queue [5, 7]. A song
        // queued twice stays twice, and both entries point to the same row.
        for (long id : ids) {
            if (rowOfId.containsKey(id)) found[n++] = id;
        }
        queue = new long[n];
        System.arraycopy(found, 0, queue, 0, n);
    }

    /**
     * Removes the song of this row from the service's queue, and drops its rows here.
     */
    public boolean removeItem(int position) {
        // This returns false, with the local queue unchanged, when the service removes nothing or
        // throws. Otherwise every local entry with that id is dropped, so a song queued twice
        // loses both rows.
        long id = queue[position];
        int removed = 0;
        try {
            removed = service.removeTracksById(new long[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (removed == 0) return false;
        long[] kept = new long[queue.length];
        int n = 0;
        for (long qid : queue) {
            if (qid != id) kept[n++] = qid;
        }
        queue = new long[n];
        System.arraycopy(kept, 0, queue, 0, n);
        // If currentPosition is now past the end (the last row was removed), onMove refuses and
        // the backing cursor stays where it was.
        onMove(-1, currentPosition);
        return true;
    }

    /**
     * Moves a row in the service's queue and here.
     */
    public void moveItem(int from, int to) {
        try {
            // A failing service call is swallowed, and the local move still happens.
            service.moveQueueItem(from, to);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long id = queue[from];
        if (from < to) {
            // When from < to, the entries after from shift down one: [a, b, c, d] moving 1 to 3
            // gives [a, c, d, b].
            System.arraycopy(queue, from + 1, queue, from, to - from);
        } else if (from > to) {
            // When from > to, the entries from to onwards shift up one: [a, b, c, d] moving 3 to 1
            // gives [a, d, b, c].
            System.arraycopy(queue, to, queue, to + 1, from - to);
        }
        queue[to] = id;
        onMove(-1, currentPosition);
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // AbstractCursor calls this on each move and treats false as a failed move. Positions
        // outside the queue, or a call before any backing cursor exists, fail.
        if (queue == null || cursor == null || newPosition < 0 || newPosition >= queue.length) {
            return false;
        }
        Integer row = rowOfId.get(queue[newPosition]);
        if (row == null) return false;
        currentPosition = newPosition;
        return cursor.moveToPosition(row);
    }

    @Override
    public int getCount() {
        return queue == null ? 0 : queue.length;
    }

    @Override
    public String[] getColumnNames() {
        // Falls back to the projection when there is no backing cursor, so column look-ups still
        // work on an empty queue.
        return cursor != null ? cursor.getColumnNames() : projection;
    }

    @Override
    public String getString(int column) {
        // These getters read the row onMove last selected and need a backing cursor, which exists
        // only when the count is above 0.
        return cursor.getString(column);
    }

    @Override
    public short getShort(int column) {
        return cursor.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return cursor.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return cursor.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return cursor.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return cursor.getDouble(column);
    }

    @Override
    public int getType(int column) {
        return cursor.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return cursor.isNull(column);
    }

    @Override
    public void deactivate() {
        if (cursor != null) cursor.deactivate();
    }

    @Override
    public void close() {
        // Closing this cursor also closes the merged MediaStore cursor it owns.
        super.close();
        if (cursor != null) cursor.close();
    }
}
