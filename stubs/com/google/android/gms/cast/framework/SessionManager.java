// Stand-in for the Google Cast SDK, which is not available here: plain, one stand-in device that plays nothing.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners of the sessions of the one stand-in device. A session starts when the device
 * is picked from the Cast button's route list (CastButtonFactory) or by a call of
 * selectStandInDevice(), and ends with endCurrentSession.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SessionManager {
    /** The stand-in device's name in the route list. */
    public static final String STAND_IN_DEVICE = "Cast device (stand-in)";

    private final List<SessionManagerListener> listeners = new ArrayList<>();
    private CastSession current;
    private int started;

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    /** Picks the stand-in device: its session starts at once (nothing happens while one is on). */
    public void selectStandInDevice() {
        if (current != null) return;
        CastSession session = new CastSession();
        for (SessionManagerListener l : new ArrayList<>(listeners)) l.onSessionStarting(session);
        current = session;
        String id = "stand-in-" + ++started;
        for (SessionManagerListener l : new ArrayList<>(listeners)) l.onSessionStarted(session, id);
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        for (SessionManagerListener l : new ArrayList<>(listeners)) l.onSessionEnding(session);
        current = null;
        for (SessionManagerListener l : new ArrayList<>(listeners)) l.onSessionEnded(session, 0);
    }
}
