package c.music.app.player.core.cast.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's side of Cast: it keeps the screens that want to hear of a Cast connection and
 * puts the Cast button into their toolbar menu. The playback service follows the Cast session on its
 * own (app.playback.ui.CastSessionListener).
 */
public class CastManager {

    public interface CastListener {
        void onConnected();

        void onPlayerDestroyed();
    }

    public final Context context;
    public List<CastListener> listeners = new ArrayList<>();

    public CastManager(Context context) {
        this.context = context;
    }

    /** Returns the manager to use, or null when Cast can't be used. */
    public CastManager initialize() {
        return this;
    }

    public void addListener(CastListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Adds the Cast route button to the menu. The Cast framework here is a stand-in in which no
     * device is ever found, so there is no route button to add.
     */
    public void addMenuItem(Activity activity, Menu menu) {
    }
}
