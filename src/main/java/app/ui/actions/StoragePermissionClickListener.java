/*
 * Handles a dialog button by closing the dialog and requesting the permissions in
 * Activity_permission.storagePermissions with request code 2424. Exceptions from the request are
 * not caught here.
 */
package app.ui.actions;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.pelnotra.player.mp3player.white.activity.Activity_permission;

public class StoragePermissionClickListener implements DialogInterface.OnClickListener {
    public final Activity_permission activity;

    public StoragePermissionClickListener(Activity_permission permission) {
        this.activity = permission;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityCompat.requestPermissions(this.activity, Activity_permission.storagePermissions, 2424);
    }
}
