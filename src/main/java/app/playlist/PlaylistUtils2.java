package app.playlist;

import android.content.Context;

import com.pelnotra.player.mp3player.white.db.AppDatabase;

public class PlaylistUtils2 {
    public static final int NONE = 0;

    /**
     * Returns NONE (0) when the query throws, so a failure can't be told apart from an id of 0.
     */
    public static long getLatestSongId(Context context, long mPlaylistId) {
        try {
            return AppDatabase.getInstance(context).playbackDao().getProgress(mPlaylistId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NONE;
    }

    public static boolean hasSongs(Context context, long mPlaylistId) {
        try {
            return AppDatabase.getInstance(context).playbackDao().getAudioBookCount(mPlaylistId) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed query reads as an empty playlist.
        return false;
    }

}
