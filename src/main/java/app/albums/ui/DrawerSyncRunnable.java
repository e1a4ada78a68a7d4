package app.albums.ui;

import com.pelnotra.player.mp3player.white.sak.FragmentDrawer;

/** Posted after onCreate: brings the toggle's hamburger icon in line with the drawer's state. */
public class DrawerSyncRunnable implements Runnable {
    public final FragmentDrawer drawer;

    public DrawerSyncRunnable(FragmentDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void run() {
        drawer.drawerToggle.syncState();
    }
}
