/*
 * Takes the result of an asynchronous content query and copies the first row's album_id into the
 * floating activity's mediaId when that column exists. It then starts playback whether or not a
 * row was found.
 */
package app.ui.actions;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.pelnotra.player.mp3player.white.activity.Actvity_floting;

public class AlbumIdQueryHandler extends AsyncQueryHandler {
    public final Actvity_floting activity;

    public AlbumIdQueryHandler(Actvity_floting activity, ContentResolver contentResolver) {
        super(contentResolver);
        this.activity = activity;
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("album_id");
            if (columnIndex >= 0) {
                this.activity.mediaId = cursor.getLong(columnIndex);
            }
        }
        // Closing here releases the cursor on every path, including an empty result where
        // moveToFirst fails.
        if (cursor != null) {
            cursor.close();
        }
        this.activity.startPlaybackService();
    }
}
