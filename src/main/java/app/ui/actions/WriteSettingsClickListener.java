/*
 * Handles a dialog button by closing the dialog, opening the system screen where the user lets
 * this package modify system settings, and finishing the permission activity. The "package:" data
 * URI points that screen at this app, and any exception along the way is only logged.
 */
package app.ui.actions;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pelnotra.player.mp3player.white.activity.Activity_permission;

public class WriteSettingsClickListener implements DialogInterface.OnClickListener {
    public final Activity_permission activity;

    public WriteSettingsClickListener(Activity_permission permission) {
        this.activity = permission;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();

            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + this.activity.getPackageName()));
            this.activity.startActivity(intent);
            this.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
