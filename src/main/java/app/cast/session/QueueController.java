package app.cast.session;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Holds the remote media client of the connected Cast device, through which video playback loads
 * its queue; null while no device is connected.
 */
public class QueueController {
    public RemoteMediaClient remoteMediaClient;
}
