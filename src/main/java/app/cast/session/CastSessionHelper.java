package app.cast.session;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * The main screen's view of the Cast session: it follows the session as the session manager
 * reports it, and hands video playback the queue controller of the connected device. With no
 * session it is not connected, and videos play on this device.
 */
public class CastSessionHelper implements SessionManagerListener<CastSession> {

    private CastSession castSession;
    private final QueueController queueController = new QueueController();

    public boolean isConnected() {
        return castSession != null;
    }

    public QueueController getQueueController() {
        return queueController;
    }

    private void connect(CastSession session) {
        castSession = session;
        queueController.remoteMediaClient = session.getRemoteMediaClient();
    }

    private void disconnect() {
        castSession = null;
        queueController.remoteMediaClient = null;
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        connect(session);
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        connect(session);
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
        disconnect();
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
        disconnect();
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
        disconnect();
    }

    @Override
    public void onSessionStarting(CastSession session) {
    }

    @Override
    public void onSessionEnding(CastSession session) {
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
    }
}
