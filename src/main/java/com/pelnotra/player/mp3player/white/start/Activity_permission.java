/*
 * Asks the user for one runtime permission, chosen by the int extra what_permission. Code 2423
 * always shows a dialog whose OK button goes to RingPermissionListener. Codes 2424 (storage) and
 * 2425 (audio recording) request the permission directly, or first show an explanatory dialog
 * handled by a listener. The system's answer comes back in onRequestPermissionsResult under the
 * same code. A grant opens MainActivity and a denial shows a toast, and both then close this
 * activity.
 */
package com.pelnotra.player.mp3player.white.start;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;

import core.player.app.ui.common.listeners.RecordPermissionListener;
import core.player.app.ui.common.listeners.RingPermissionListener;
import core.player.app.ui.common.listeners.StoragePermissionListener;

import com.pelnotra.player.mp3player.white.R;

public class Activity_permission extends LanguageActivity {
    /**
     * Both permissions are requested together under code 2424, but only the first result,
     * READ_EXTERNAL_STORAGE, decides the outcome in onRequestPermissionsResult.
     */
    public static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Shows the same explanatory string as the matching dialog or toast, so the screen behind them
     * explains the request too.
     */
    public TextView messageView;

    @Override
    public void onCreate(Bundle state) {
        // The theme has to be set before super.onCreate and setContentView for the black style to
        // apply to the inflated layout.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_blk_thme", false)) {
            this.setTheme(R.style.AppThemeBlack);
        }
        super.onCreate(state);
        setContentView(R.layout.activity_activity_permission);

        messageView = (TextView) findViewById(R.id.textView);

        if (!MediaPlaybackService.isRunning)
            finish();

        Intent i = getIntent();
        // Without an intent or its extras there is no permission kind to read, so the activity
        // ends; returning keeps the switch from touching a missing bundle.
        if (i == null) {
            finish();
            return;
        }

        Bundle b = i.getExtras();

        if (b == null) {
            finish();
            return;
        }

        // The requested kind doubles as the permission request code
        switch (b.getInt("what_permission")) {

            // Unlike the other cases, no permission state is checked here: the non-cancelable
            // dialog is always shown and its OK handler takes over.
            case 2423:
                messageView.setText(getString(R.string.grant_per_ring));
                final AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setCancelable(false);
                ad.setMessage(getString(R.string.grant_per_ring));
                ad.setPositiveButton(android.R.string.ok, new RingPermissionListener(this));
                ad.create().show();
                break;

            case 2424:
                messageView.setText(getString(R.string.sd_permi));
                // If READ_EXTERNAL_STORAGE is already granted, nothing is requested and the
                // activity stays open showing the message.
                if (ContextCompat.checkSelfPermission(this
                        , android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // This is true after an earlier denial, so the user first sees the
                    // non-cancelable explanation; otherwise the system prompt appears at once with
                    // code 2424.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
                        ad1.setCancelable(false);
                        ad1.setMessage(getString(R.string.sd_permi));
                        ad1.setPositiveButton(android.R.string.ok, new StoragePermissionListener(this));
                        ad1.create().show();
                    } else {
                        ActivityCompat.requestPermissions(this, storagePermissions, 2424);
                    }
                }
                break;
            case 2425:
                messageView.setText(getString(R.string.rec_permi));
                // Same flow as storage, but for RECORD_AUDIO alone under code 2425.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {

                        AlertDialog.Builder ad12 = new AlertDialog.Builder(this);
                        ad12.setCancelable(false);
                        ad12.setMessage(getString(R.string.rec_permi));
                        ad12.setPositiveButton(android.R.string.ok, new RecordPermissionListener(this));
                        ad12.create().show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 2425);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode equals the code passed to requestPermissions; any other code matches no case
        // and is ignored.
        switch (requestCode) {
            case 2424:
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                // Only the first entry is checked, so a refused WRITE_EXTERNAL_STORAGE does not
                // block MainActivity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // Finishing after the start keeps back navigation from returning to this
                    // permission screen.
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    return;
                }
                // On denial the message and a long toast repeat the explanation before the
                // activity closes.
                this.messageView.setText(getString(R.string.sd_permi));
                Toast.makeText(this, getString(R.string.sd_permi), Toast.LENGTH_LONG).show();
                this.finish();
                return;

            case 2425:
                // Handled like storage, with RECORD_AUDIO as the single requested permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startActivity(new Intent(this
                            , MainActivity.class));

                    finish();
                    return;
                }
                this.messageView.setText(getString(R.string.rec_permi));
                Toast.makeText(this
                        , getString(R.string.rec_permi), Toast.LENGTH_LONG).show();
                finish();
                return;
        }
    }
}
