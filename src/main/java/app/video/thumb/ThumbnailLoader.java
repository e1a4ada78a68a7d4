/*
 * Background loop that takes frames from a video with MediaMetadataRetriever and posts each new
 * one into an ImageView on the UI thread. The loop runs only while running is false; it starts
 * true, so run() exits at once unless that is cleared first. Callers update path and lastPosition
 * while the worker runs. RetrieverReleaseTask stops the loop by setting running to true, joins
 * worker, then releases the retriever. context must be an Activity.
 */
package app.video.thumb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;

public class ThumbnailLoader implements Runnable {
    public final Context context;
    /**
     * Written from other threads, hence volatile; the loop continues while this is false.
     */
    public volatile boolean running = true;
    public long lastPosition = 0;
    public String currentPath = "";
    public String path;
    public Bitmap frame = null;
    public long lastFramePosition = 0;
    public ImageView imageView;
    public Thread worker;
    public MediaMetadataRetriever retriever;

    public ThumbnailLoader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        while (!running) {
            MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.grid_card_thumb_width);
            MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.grid_card_thumb_height);

            try {
                if (retriever == null)
                    retriever = new MediaMetadataRetriever();

                // currentPath starts as "", so the first non-empty path opens the source, and
                // later passes reopen it only when path changes.
                if (!currentPath.equals(path)) {
                    retriever.setDataSource(path);
                    currentPath = path;
                }
                // A frame is fetched only after the position moves more than 300 in
                // getFrameAtTime's unit, microseconds. For example, lastFramePosition 0 and
                // lastPosition 1000 fetch a frame, while 250 does not.
                if (Math.abs(lastPosition - lastFramePosition) > 300) {
                    frame = retriever.getFrameAtTime(lastPosition);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (imageView != null)
                                imageView.setImageBitmap(frame);
                        }
                    });

                    lastFramePosition = lastPosition;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
