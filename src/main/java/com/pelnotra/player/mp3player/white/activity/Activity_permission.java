/*
 * Shows one permission prompt chosen by the integer "what_permission" extra: 2424 for storage,
 * 2425 for audio recording and 2423 for the write-settings grant. For the first two it either
 * shows a rationale dialog whose OK button hands off to a listener class, or requests the
 * permission directly under the same code. onRequestPermissionsResult then opens MainActivity on
 * success, or shows a toast and finishes on denial. finish() is called when there is no launching
 * intent or extras, and when MediaPlaybackService reports it is not running.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.actions.RecordPermissionClickListener;
import app.ui.actions.StoragePermissionClickListener;
import app.ui.actions.WriteSettingsClickListener;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

public class Activity_permission extends LanguageActivity {

	/**
	 * Read and write storage are requested together. The result handler checks only the first
	 * entry, which is the read permission.
	 */
	public static final String[] storagePermissions = { //
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	public TextView messageView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences.getBoolean("key_blk_thme", false)) {
			setTheme(R.style.AppThemeBlack);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_permission);
		messageView = (TextView) findViewById(R.id.textView);
		
		if (!MediaPlaybackService.serviceRunning)
			finish();

		final Intent extraIntent = getIntent();

		if (extraIntent == null) {
			finish();
			return;
		}

		final Bundle extraBundle = extraIntent.getExtras();
		if (extraBundle == null) {
			finish();
			return;
		}
		// Without the extra, getInt returns 0 and no case matches, so only the layout is shown.
		switch (extraBundle.getInt("what_permission")) {
		case 2424:
			messageView.setText(getString(R.string.sd_permi));
			// If the permission is already held, nothing is requested and the screen only shows
			// the message.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setCancelable(false);
					dialog.setMessage(getString(R.string.sd_permi));
					dialog.setPositiveButton(android.R.string.ok, new StoragePermissionClickListener(this));
					dialog.create().show();
				} else {
					ActivityCompat.requestPermissions(this,
							storagePermissions,
							2424);
				}
			}
			break;
		case 2425:
			messageView.setText(getString(R.string.rec_permi));
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.RECORD_AUDIO)) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setCancelable(false);
					dialog.setMessage(getString(R.string.rec_permi));
					dialog.setPositiveButton(android.R.string.ok, new RecordPermissionClickListener(this));
					dialog.create().show();
				} else {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.RECORD_AUDIO },
							2425);
				}
			}
			break;
		// The write-settings case always shows its dialog without any permission check, and code
		// 2423 has no branch in onRequestPermissionsResult.
		case 2423:
			messageView.setText(getString(R.string.grant_per_ring));
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setCancelable(false);
			dialog.setMessage(getString(R.string.grant_per_ring));
			dialog.setPositiveButton(android.R.string.ok, new WriteSettingsClickListener(this));
			dialog.create().show();
			break;

		default:
			break;
		}
	}

	/**
	 * Only the first grant result is checked. An empty array, as when the request is interrupted,
	 * counts as denied. Both outcomes finish this activity.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[],
			final int[] grantResults) {
		switch (requestCode) {
		
		case 2424:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				messageView.setText(getString(R.string.sd_permi));
				Toast.makeText(this, getString(R.string.sd_permi), Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		case 2425:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				messageView.setText(getString(R.string.rec_permi));
				Toast.makeText(this, getString(R.string.rec_permi), Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		}

	}
}
