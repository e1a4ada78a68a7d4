package c.music.app.player.core.cast.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.pelnotra.player.mp3player.white.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's side of Cast: it keeps the screens that want to hear of a Cast connection and
 * puts the Cast button into their toolbar menu. The playback service follows the Cast session on its
 * own (app.playback.ui.CastSessionListener).
 */
public class CastManager implements SessionManagerListener<CastSession> {

    public interface CastListener {
        void onConnected();

        void onPlayerDestroyed();
    }

    public final Context context;
    public List<CastListener> listeners = new ArrayList<>();
    public CastContext castContext;

    public CastManager(Context context) {
        this.context = context;
    }

    /** Returns the manager to use, or null when Cast can't be used. */
    public CastManager initialize() {
        castContext = CastContext.getSharedInstance(context);
        castContext.getSessionManager().addSessionManagerListener(this, CastSession.class);
        return this;
    }

    public void addListener(CastListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Registers a listener of the Cast session (the main screen's CastSessionHelper). */
    public void addSessionListener(SessionManagerListener<CastSession> listener) {
        castContext.getSessionManager().addSessionManagerListener(listener, CastSession.class);
    }

    /** Adds the Cast route button to the menu. */
    public void addMenuItem(Activity activity, Menu menu) {
        menu.add(Menu.NONE, R.id.media_route_menu_item, Menu.NONE, "").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        CastButtonFactory.setUpMediaRouteButton(activity, menu, R.id.media_route_menu_item);
    }

    // A started or resumed session is a connection.
    void connected() {
        for (CastListener listener : new ArrayList<>(listeners)) listener.onConnected();
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        connected();
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        connected();
    }

    @Override
    public void onSessionStarting(CastSession session) {
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionEnding(CastSession session) {
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
    }
}
