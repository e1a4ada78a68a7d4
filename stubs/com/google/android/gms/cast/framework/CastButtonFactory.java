// Stand-in for the Google Cast SDK, which is not available here: plain, one stand-in device that plays nothing.
package com.google.android.gms.cast.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Makes a menu item the Cast button. A tap shows the route list, which holds the one stand-in
 * device; while its session is on, the button offers to stop casting instead. The context shows the
 * list, so it is an activity.
 */
public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        item.setTitle("Cast");
        item.setOnMenuItemClickListener(clicked -> {
            SessionManager sessions = CastContext.getSharedInstance(context).getSessionManager();
            AlertDialog.Builder routes = new AlertDialog.Builder(context).setTitle("Cast to");
            if (sessions.getCurrentCastSession() == null) {
                routes.setItems(new String[]{SessionManager.STAND_IN_DEVICE}, (d, which) -> sessions.selectStandInDevice());
            } else {
                routes.setMessage(SessionManager.STAND_IN_DEVICE)
                        .setPositiveButton("Stop casting", (d, which) -> sessions.endCurrentSession(true));
            }
            routes.show();
            return true;
        });
        return item;
    }
}
