package app.cast.session;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Registered on the remote client before video playback loads its queue on the Cast device; it
 * keeps the queue controller of that session. The status and queue updates themselves need no
 * action on this side: the device plays the queue on its own.
 */
public class QueueStatusCallback extends RemoteMediaClient.Callback {
    public final QueueController controller;

    public QueueStatusCallback(QueueController controller) {
        this.controller = controller;
    }
}
