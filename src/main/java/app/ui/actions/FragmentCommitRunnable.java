/*
 * Replaces the content of the main activity's container_body with the given fragment under the tag
 * "frMain", then sets the action bar title to pageTitle. It skips all of this once the activity is
 * finishing.
 */
package app.ui.actions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

public class FragmentCommitRunnable implements Runnable {
    public final MainActivity activity;
    public final Fragment fragment;

    public FragmentCommitRunnable(MainActivity mainActivity, Fragment fragment) {
        this.activity = mainActivity;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            try {
                FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
                beginTransaction.replace(R.id.container_body, this.fragment, "frMain");
                // commitAllowingStateLoss lets the replace go through even after the activity's
                // state was saved, where commit would throw.
                beginTransaction.commitAllowingStateLoss();
                activity.getSupportActionBar().setTitle(activity.pageTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
