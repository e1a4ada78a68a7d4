package app.video.thumb;

import android.media.MediaMetadataRetriever;

public class RetrieverReleaseTask implements Runnable {
    public final ThumbnailLoader task;

    public RetrieverReleaseTask(ThumbnailLoader task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Sets running first, because ThumbnailLoader loops only while running is false; the
        // retriever is released after that.
        task.running = true;
        try {
            MediaMetadataRetriever retriever = task.retriever;
            if (retriever != null) {
                retriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
