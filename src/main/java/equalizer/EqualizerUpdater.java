/*
 * Runnable that sets EqualizerActivity's switch from the "eqkey" preference and shows its
 * equalizer and effects panels. It does nothing once the activity is finishing. The panels are
 * shown only when both the switch and eqPanel exist.
 */
package equalizer;

import android.view.View;

import com.pelnotra.player.mp3player.white.equalizer.EqualizerActivity;

public class EqualizerUpdater implements Runnable {
    public final EqualizerActivity activity;

    public EqualizerUpdater(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.eqEnabled = activity.prefs.getBoolean("eqkey", false);
        if (activity.eqSwitch != null) {
            activity.eqSwitch.setChecked(activity.eqEnabled);

            if (activity.eqPanel != null) {
                // effectsPanel is not null-checked; it is shown whenever eqPanel exists.
                activity.eqPanel.setVisibility(View.VISIBLE);
                activity.effectsPanel.setVisibility(View.VISIBLE);
            }
        }
    }
}
