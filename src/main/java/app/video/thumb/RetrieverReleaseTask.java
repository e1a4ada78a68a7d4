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
        // retriever is released once the worker has left its loop.
        task.running = true;
        try {
            if (task.worker != null) {
                task.worker.join();
            }
            MediaMetadataRetriever retriever = task.retriever;
            if (retriever != null) {
                retriever.release();
                task.retriever = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
