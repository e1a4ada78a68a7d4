package app.playlist;

import android.content.Context;

import com.pelnotra.player.mp3player.white.db.AppDatabase;

public class BookmarkUtils {
    public static final int NONE = 0;

    /**
     * Returns NONE (0) when the query throws, so a failure can't be told apart from a position of 0.
     */
    public static long getBookmarkProgress(Context context, long songId) {
        try {
            return AppDatabase.getInstance(context).playbackDao().getProgress(songId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NONE;
    }

    public static boolean hasBookmark(Context context, long songId) {
        try {
            return AppDatabase.getInstance(context).playbackDao().getAudioBookCount(songId) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed query reads as no bookmark.
        return false;
    }

}
