/*
 * Calls the activity's resume() when a dialog closes, but only if pendingResume is set; otherwise
 * dismissing does nothing here.
 */
package app.video.listener;

import android.content.DialogInterface;

import com.pelnotra.player.mp3player.white.vidplyr.VideoActivity;

public class VideoDismissListener implements DialogInterface.OnDismissListener{
    public final VideoActivity activity;
    public VideoDismissListener(VideoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if(activity.pendingResume)
            activity.resume();
    }
}
