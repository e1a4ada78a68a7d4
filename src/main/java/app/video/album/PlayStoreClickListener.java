/*
 * A dialog button listener that opens a market link, built by PermissionHelper.marketUri for a
 * fixed package, through an ACTION_VIEW intent started from the held activity. Any exception
 * thrown while building or starting the intent is printed and otherwise ignored.
 */
package app.video.album;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.helper.PermissionHelper;

public class PlayStoreClickListener implements  DialogInterface.OnClickListener {
    public final AppCompatActivity activity;
    public PlayStoreClickListener(AppCompatActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, PermissionHelper.marketUri("audiocutter.videocutter.audiovideocutter"));
            boolean hasGooglePlayStore = PermissionHelper.isPackageInstalled(activity, "com.android.vending");
            if(hasGooglePlayStore) {
                // Setting the package limits resolution to the Play Store app, so the link opens
                // there and not in another handler. When the store is absent, the intent stays
                // unpinned.
                intent.setPackage("com.android.vending");
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
