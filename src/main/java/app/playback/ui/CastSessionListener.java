/*
 * Relays cast session lifecycle events to MediaPlaybackService. A started or resumed session is
 * passed to onCastConnected, with resume also setting castResumed first; suspension only clears
 * castResumed; ending, failing to start and failing to resume all go through onCastDisconnected.
 * The starting, resuming and ending callbacks do nothing.
 */
package app.playback.ui;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

public class CastSessionListener implements SessionManagerListener {
    public final MediaPlaybackService service;

    public CastSessionListener(MediaPlaybackService service) {
        this.service = service;
    }

    /**
     * Shared by onSessionEnded, onSessionStartFailed and onSessionResumeFailed. It switches casting off and pauses local playback only if it was
     * playing.
     */
    public final void onCastDisconnected() {
        service.setCasting(false);

        if (service.playing)
            service.pause(" cast onApplicationDisconnected");
    }

    @Override
    public void onSessionStarted(Session session, String sessionID) {
        // The cast to CastSession assumes the framework delivers that session type; any other
        // Session would throw ClassCastException here.
        service.onCastConnected((CastSession) session);
    }

    @Override
    public void onSessionSuspended(Session session, int error) {
        // Only the resume flag changes: casting stays on and local playback is not paused while
        // the session is suspended.
        service.castResumed = false;
    }

    @Override
    public void onSessionResuming(Session session, String sessionID) {
    }

    @Override
    public void onSessionEnded(Session session, int error) {
        onCastDisconnected();
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
        onCastDisconnected();
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        // Sets castResumed before onCastConnected runs. onSessionStarted connects the same session type without
        // setting it.
        service.castResumed = true;
        service.onCastConnected((CastSession) session);
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
        onCastDisconnected();
    }

    @Override
    public void onSessionStarting(Session session) {
    }

    @Override
    public void onSessionEnding(Session session) {
    }
}
