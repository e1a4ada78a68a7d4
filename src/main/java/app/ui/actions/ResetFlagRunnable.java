package app.ui.actions;

import com.pelnotra.player.mp3player.white.activity.MainActivity;

public class ResetFlagRunnable implements Runnable {
    public final MainActivity activity;

    public ResetFlagRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        // Clears eqRequested only while the activity is not finishing.
        if (!activity.isFinishing())
            activity.eqRequested = false;
    }
}
