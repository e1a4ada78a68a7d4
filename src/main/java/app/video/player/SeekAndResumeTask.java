package app.video.player;

import android.app.Activity;

import com.pelnotra.player.mp3player.white.vidplyr.widget.sdVideoView;

/**
 * A {@link Runnable} that seeks the video view to a position unless the activity is finishing.
 */
public class SeekAndResumeTask implements Runnable {

    public final sdVideoView view;
    public final long position;

    public SeekAndResumeTask(sdVideoView view, long position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        // Seeks only while the activity runs and the view is unreleased; otherwise seekPending
        // stays set. view.context must be an Activity.
        if (!(((Activity) view.context).isFinishing() | view.released)) {
            view.seekToPosition(position);
            view.seekPending = false;
        }
    }
}
