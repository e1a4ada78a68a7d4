/*
 * Consumes every Back key event, and only on key down posts a hide-panel string to the default
 * EventBus, so the matching up event posts nothing.
 */
package app.albums.ui;

import android.view.KeyEvent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

public class BackKeyListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                EventBus.getDefault().post("hide_sliding_panel");
            }
            return true;
        }
        return false;
    }
}
