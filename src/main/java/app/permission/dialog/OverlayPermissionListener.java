/*
 * On any dialog click, opens the system settings screen for granting this app permission to draw
 * over other apps. The screen is pointed at this app by a package URI built from its package name.
 */
package app.permission.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.CompatUtils;

/**
 * A {@link DialogInterface.OnClickListener} that opens the overlay permission page.
 */
public class OverlayPermissionListener implements DialogInterface.OnClickListener {

    public final Context context;

    /**
     * context must be an Activity, because onClick casts it to one to start the screen; any other
     * Context throws ClassCastException on click.
     */
    public OverlayPermissionListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent permissionIntent = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse(CompatUtils.newBuilder("package:")
                        .append(context.getPackageName())
                        .toString()));
        // Start the settings page for overlay permission
        ((Activity) context).startActivity(permissionIntent);
    }

}
