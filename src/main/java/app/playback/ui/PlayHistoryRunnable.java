package app.playback.ui;

import app.playlist.BookmarkUtils;

import com.pelnotra.player.mp3player.white.db.AppDatabase;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

/**
 * Stores a resume position, but only for tracks where BookmarkUtils.hasBookmark is true and only
 * when the position moved more than 5 seconds.
 */
public class PlayHistoryRunnable implements Runnable {
    public final MediaPlaybackService service;
    public final long trackId;
    public final long position;
    public final long duration;

    public PlayHistoryRunnable(MediaPlaybackService service, long trackId, long position, long duration) {
        this.service = service;
        this.trackId = trackId;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public void run() {
        final MediaPlaybackService service = this.service;

        boolean bookmarked = BookmarkUtils.hasBookmark(service, trackId);

        if (!bookmarked)
            return;

        long dbPos = BookmarkUtils.getBookmarkProgress(service, trackId);

        // skip saving while the stored position is within 5 seconds of the current one
        if (position < dbPos && position + 5000 > dbPos)
            return;

        // A position equal to the stored one passes both checks and is written again.
        if (position > dbPos && position - 5000 < dbPos)
            return;

        // close to the end of the track, store the start instead
        if (position + 10000 > duration) {
            // With a duration of 200000 ms, any position above 190000 stores 0.
            dbPos = 0;
        } else
            dbPos = position;

        long time = System.currentTimeMillis();

        // Database errors are logged and dropped, and the position is then not saved.
        try {
            AppDatabase db = AppDatabase.getInstance(service);

            db.playbackDao().updateProgress(trackId, dbPos, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
