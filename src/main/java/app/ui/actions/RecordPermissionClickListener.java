/*
 * Handles a dialog button by closing the dialog and requesting RECORD_AUDIO with request code
 * 2425, which the permission activity's result callback receives. An exception from the request is
 * only logged.
 */
package app.ui.actions;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.pelnotra.player.mp3player.white.activity.Activity_permission;

public class RecordPermissionClickListener implements DialogInterface.OnClickListener {
    public final Activity_permission activity;

    public RecordPermissionClickListener(Activity_permission activity_permission) {
        this.activity = activity_permission;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        try {
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.RECORD_AUDIO"}, 2425);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
