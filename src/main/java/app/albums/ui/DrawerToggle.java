/*
 * Drawer open and close callbacks from the base toggle become a flag on the shared FragmentDrawer
 * plus a menu rebuild, and the flag always changes before the rebuild is requested.
 */
package app.albums.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelnotra.player.mp3player.white.sak.FragmentDrawer;

/**
 * The toolbar's drawer toggle; it keeps FragmentDrawer.opened in step with the drawer and has the
 * options menu rebuilt on each change.
 */
public class DrawerToggle extends ActionBarDrawerToggle {
    public final FragmentDrawer drawer;
    public final Activity activity;

    public DrawerToggle(FragmentDrawer drawer, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                        int openRes, int closeRes) {
        // openRes and closeRes are string resource ids that the base toggle uses as accessibility
        // descriptions for the open and close actions.
        super(activity, drawerLayout, toolbar, openRes, closeRes);
        this.drawer = drawer;
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // The flag is set before invalidateOptionsMenu, so the rebuilt menu reads the new state.
        drawer.opened = true;
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        drawer.opened = false;
        activity.invalidateOptionsMenu();
    }
}
