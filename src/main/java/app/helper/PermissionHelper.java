package app.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Store links and installed-app checks.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /** The store page of a package. */
    public static Uri marketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra details; only whether the lookup throws matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
