/*
 * Settings screen built from the preferencesforten XML, wiring four preferences: a license entry
 * that shows the open-source dialog, a back entry that closes the screen, a color picker whose new
 * value recolors the toolbar, and a library-scan entry that asks the system media scanner to index
 * music. Each handler returns true, so the click or change counts as handled and, for the color,
 * the new value is stored. Every key looked up here must exist in that XML, since each listener is
 * set without a null check.
 */
package com.pelnotra.player.mp3player.white;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.pelnotra.player.mp3player.white.colorpick.ColorPickerPreference;

import java.io.File;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity extends PreferenceActivity{

    /**
     * Toolbar recolored by the color listener, which skips the recolor while this is null.
     */
    Toolbar bar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferencesforten);

        // Shows the dialog built by SettingsFragment, with this activity as its context.
        Preference myPref = (Preference) findPreference("license");
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.createOpenSourceDialog(SettingsActivity.this).show();
                return true;
            }
        });

        Preference back = (Preference) findPreference("back");
        back.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                finish();
                return true;
            }
        });
        
        final ColorPickerPreference colorPref = (ColorPickerPreference) findPreference("color");
        colorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The picker value's string form is a decimal ARGB int, e.g. "-16777216" parses to
                // opaque black; a non-numeric value would throw NumberFormatException.
                int colorScheme = Integer.valueOf(String.valueOf(newValue));
                if (bar != null) {


                	bar.setBackgroundColor(colorScheme);



                }
                return true;

            }
        });
        
        // The KitKat branch walks the whole Music tree inside this click handler before the toast
        // is shown.
        Preference scanlib = (Preference) findPreference("scanlib");
        scanlib.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

				// On 4.4 and later only the files under the public Music directory are submitted for scanning;
				// older releases get a mount broadcast for the whole external storage root
				// instead.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					// code for kitkat
					File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
					scanDirectory(f);

					Toast.makeText(SettingsActivity.this, getString(R.string.mediascnr_rung), Toast.LENGTH_LONG).show();



				} else {
					// Android versions lower than 4.4
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
					Toast.makeText(SettingsActivity.this, getString(R.string.mediascnr_rung), Toast.LENGTH_LONG).show();
				}

                return true;
            }
        });
    }

    /**
     * Depth-first walk that broadcasts one scan request per regular file and recurses into
     * subdirectories, so 3 folders of 10 files send 30 broadcasts. listFiles returns null for a
     * non-directory or unreadable one, which ends that branch.
     */
    private void scanDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the stored color, defaulting to the action bar background color resource.
        prefs.getInt("color", getResources().getColor(R.color.actionbar_bg));
        
    }
}
