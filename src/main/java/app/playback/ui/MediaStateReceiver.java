/*
 * Reacts to storage eject and mount broadcasts for the playback service. On eject it saves the
 * queue, marks it unsaveable and closes files on external storage. On mount it counts the mount,
 * reloads the queue, makes it saveable again and broadcasts queue and metadata changes. Other
 * actions are ignored.
 */
package app.playback.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

public class MediaStateReceiver extends BroadcastReceiver {
    public final MediaPlaybackService service;

    public MediaStateReceiver(MediaPlaybackService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            // The queue is saved before queueIsSaveable is cleared.
            service.saveQueue(true);
            service.queueIsSaveable = false;
            intent.getData().getPath();
            service.closeExternalStorageFiles();
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            service.mediaMountedCount++;
            service.reloadQueue();
            service.queueIsSaveable = true;
            service.notifyChange("com.android.music.queuechanged");
            service.notifyChange("com.android.music.metachanged_aby");
        }
    }
}
