/*
 * When run, asks the main activity for storage permissions if they are missing, and otherwise
 * shows the page at the stored position.
 */
package app.ui.actions;

import com.pelnotra.player.mp3player.white.activity.MainActivity;

public class DeferredActionRunnable implements Runnable {
    public final int position;
    public final MainActivity activity;

    public DeferredActionRunnable(MainActivity mainActivity, int position) {
        this.activity = mainActivity;
        this.position = position;
    }

    @Override
    public void run() {
        if (!activity.hasStoragePermissions()) {
            activity.requestStoragePermissions();
        } else {
            activity.showPage(position);
        }
    }
}
