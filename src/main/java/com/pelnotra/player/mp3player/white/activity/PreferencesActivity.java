/*
 * Builds the player's settings screen on the platform's preference framework, either as this
 * activity or through the nested fragment. Both inflate the same preference XML and attach
 * listeners to entries found by string-resource keys. Static helpers for the license dialog, the
 * external page link, the playlist-backed list and the music-folder media scan serve both paths.
 * The fragment also posts an event-bus message when either theme colour changes and paints its
 * background from a stored flag. The activity instead removes the library-order entry and adds a
 * link to a video player in the app store.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.playlist.entity.AlbumEntry;
import app.albums.ui.LibraryOrderDialog;
import app.helper.PermissionHelper;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.colorpick.ColorPickerPreference;
import com.pelnotra.player.mp3player.white.db.AppDatabase;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Deprecation warnings are suppressed because PreferenceActivity, PreferenceFragment and
 * addPreferencesFromResource are the older platform preference APIs this screen is built on.
 */
@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity {


    /**
     * Only builds the dialog and never shows it, so each caller must call show() on the result.
     * The OK button has a null listener, which simply dismisses the dialog.
     */
    public static AlertDialog showLicenseDialog(Context context) {

        WebView licenses = new WebView(context);
        licenses.loadUrl("file:///android_asset/licenses.html");

        return new AlertDialog.Builder(context)
                .setTitle(R.string.about)
                .setView(licenses)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Opens the page in the installed app when its package exists, and otherwise opens the web
     * address in whatever handles an http link. An exception thrown by the fallback launch is not
     * caught here and reaches the caller.
     */
    public static void openFacebookPage(Context context) {

        try {
            // The lookup result is discarded; the call matters only because it throws
            // NameNotFoundException when the package is missing, which sends control to the catch
            // branch.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent fb = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/123456789012345"));
            context.startActivity(fb);
        } catch (final Exception e) {
            Intent fb = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/examplepage"));
            context.startActivity(fb);
        }

    }

    /**
     * Fills the list with one choice per playlist and does nothing when the list is null. For
     * example, playlists named Rock and Chill give entries and values of [Rock, Chill]. If Chill
     * is the saved value, the summary shows Chill.
     */
    public static void populateLibraryChoices(Context context, ListPreference list) {

        if (list != null) {

            AppDatabase userdata = AppDatabase.getInstance(context);
            // The cast requires the DAO to return an ArrayList at runtime; any other List type
            // throws ClassCastException here. The query runs on the thread that calls this method,
            // which is onCreate in both callers.
            ArrayList<AlbumEntry> history = (ArrayList<AlbumEntry>) userdata.playlistDao().getPlaylistsWithCounts();

            // A null result and an empty result both clear the choices. Neither branch touches the
            // summary, so any earlier summary stays.
            if (history == null) {

                list.setEntries(new String[0]);
                list.setEntryValues(new String[0]);

            } else if (history.size() < 1) {

                list.setEntries(new String[0]);
                list.setEntryValues(new String[0]);

            } else {

                String[] entries = new String[history.size()];
                String[] values = new String[history.size()];

                int i = 0;
                for (AlbumEntry entry : history) {
                    // The playlist name serves as both the visible label and the stored value, so
                    // two playlists with the same name give choices that cannot be told apart.
                    values[i] = entries[i] = entry.name;
                    i++;
                }

                list.setEntries(entries);
                list.setEntryValues(values);
                // getValue returns null until something has been chosen, and in that case the
                // summary is cleared.
                list.setSummary(list.getValue());
            }
        }
    }

    public final static int DEFAULT_FLAG = 0;

    /**
     * Gathers every file under the public Music directory on the caller's thread, then hands the
     * whole list to the media scanner. The MIME types and the completion callback are null, so
     * callers get no signal when scanning ends. Their toasts appear as soon as the request is
     * queued.
     */
    public static void scanMusicFolder(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        collectFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), paths);
        // An empty or unreadable Music folder results in an empty array being passed to the
        // scanner.
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }

    /**
     * Walks the tree depth-first and adds the absolute path of each non-directory to paths.
     */
    private static void collectFiles(File dir, ArrayList<String> paths) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is unreadable or is not a directory, and only that
        // branch is skipped.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collectFiles(f, paths);
            } else {
                paths.add(f.getAbsolutePath());
            }
        }
    }


    @SuppressWarnings("deprecation")
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Set in onCreate; onCreate is also the only place this class reads from it.
         */
        public SharedPreferences prefs;
        /**
         * Read once in onCreate and used in onCreateView, which the fragment lifecycle always runs
         * later. A change made while the screen is open takes effect only when the fragment is
         * recreated.
         */
        public boolean blackTheme = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            blackTheme = prefs.getBoolean("key_blk_thme", false);

            // Must come before every findPreference call. Each lookup below is used without a null
            // check, so the XML must define every key used here or onCreate throws
            // NullPointerException.
            addPreferencesFromResource(R.xml.preferences);


            // Colour changes are announced by posting the plain string "thmclr" on the default
            // EventBus. Returning true lets the preference save the new value.
            ColorPickerPreference primarycolor = (ColorPickerPreference) findPreference(getResources().getString(R.string.key_primarycolor));
            primarycolor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    EventBus.getDefault().post("thmclr");

                    return true;
                }
            });


            // Posts the same event as the primary colour, so subscribers cannot tell which of the
            // two colours changed.
            ColorPickerPreference secondarycolor = (ColorPickerPreference) findPreference(getResources().getString(R.string.key_secondarycolor));
            secondarycolor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    /**
                     * Notify that we changed the theme color
                     */
                    EventBus.getDefault().post("thmclr");

                    return true;
                }
            });


            findPreference(getResources().getString(R.string.key_license)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    PreferencesActivity.showLicenseDialog(getActivity()).show();
                    return true;
                }
            });

            findPreference(getResources().getString(R.string.key_follow)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openFacebookPage(getActivity());
                    return true;
                }
            });

            findPreference(getResources().getString(R.string.key_pur)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Both this entry and the restore entry below open acti_rmv_ads; the restore
                    // entry first checks for a connection.
                    startActivity(new Intent(getActivity(), acti_rmv_ads.class));
                    return true;
                }
            });

            findPreference(getResources().getString(R.string.key_lib_order)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    LibraryOrderDialog dialog = new LibraryOrderDialog();
                    // The dialog is shown with an empty tag, so the fragment manager cannot look
                    // it up later by tag.
                    dialog.show(getFragmentManager(), "");
                    return true;
                }
            });
            findPreference(getResources().getString(R.string.key_privacypolicy)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // A failure to launch a browser is swallowed, and the click still counts
                        // as handled.
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/terms.html")));
                    } catch (Exception e) {
                    }
                    return true;
                }
            });

            findPreference(getResources().getString(R.string.key_restorepur)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens acti_rmv_ads only when an active network is found; otherwise the user
                    // gets a toast.
                    boolean connected = false;

                    System.out.println();

                    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

                    // getActiveNetwork and NetworkCapabilities need API 23 (M), so older devices
                    // use the NetworkInfo type constants instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        final Network network = cm.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                            if (nc != null) {
                                // Only Wi-Fi, cellular or Ethernet transports count as connected.
                                // A network that offers only some other transport, such as
                                // Bluetooth, is treated as offline.
                                connected = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            }
                        }
                    } else {
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        connected = activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET);
                    }
                    if (connected) {
                        try {
                            getActivity().startActivity(new Intent(getActivity(), acti_rmv_ads.class));
                        } catch (Exception e) {

                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.no_connetn, Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });

            findPreference(getResources().getString(R.string.key_support_trans))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Opens a yes/no dialog. Yes opens a mail draft with diagnostics, and
                            // No dismisses the dialog.
                            AlertDialog appDialog = new AlertDialog.Builder(getActivity()).create();
                            appDialog.setTitle(getString(R.string.support_trans));
                            appDialog.setMessage(getString(R.string.are_you_tra));
                            appDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(
                                    android.R.string.yes),

                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            try {

                                                // Reads this app's own package info to add its
                                                // version name and version code to the mail body.
                                                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

                                                // Joins localized instructions, a separator and a
                                                // device report into one body string. The report
                                                // holds the model, API level, display language and
                                                // app version. Lines are split with the system line
                                                // separator.
                                                String message = getActivity().getString(R.string.fix_trans) + "."
                                                        + System.getProperty("line.separator")
                                                        + System.getProperty("line.separator")
                                                        + getActivity().getString(R.string.tell_us_transerror) + "."
                                                        + System.getProperty("line.separator")
                                                        + System.getProperty("line.separator")
                                                        + "------------------------------------------"
                                                        + System.getProperty("line.separator") +

                                                        getActivity().getString(R.string.donot_remove) + "."
                                                        + System.getProperty("line.separator") + System.getProperty("line.separator") +
                                                        "Device : " + Build.MODEL
                                                        + System.getProperty("line.separator")
                                                        + "API Level : " + Build.VERSION.SDK_INT
                                                        + System.getProperty("line.separator")

                                                        + "Language : " + Locale.getDefault().getDisplayLanguage()
                                                        + System.getProperty("line.separator") +
                                                        "App Name  : X1 MUSIC"
                                                        + System.getProperty("line.separator")
                                                        + "App Version  : " + packageInfo.versionName
                                                        + System.getProperty("line.separator")
                                                        + "App Version code  : " + packageInfo.versionCode;

                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                // Hands the mailto URI, with subject and body as
                                                // query parameters, to any activity that handles it.
                                                // A missing handler or a failed package lookup is
                                                // printed, and the dialog still closes.
                                                i.setData(Uri.parse("mailto:feedback@mail.example" + "?subject=X1 Player feedback&body=" + message));
                                                getActivity().startActivity(i);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });

                            appDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                    getString(android.R.string.no),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            appDialog.show();

                            return true;
                        }
                    });

            // The list of default-playlist choices comes from the database each time the fragment
            // is created.
            ListPreference userlibs = (ListPreference) findPreference(getResources().getString(R.string.key_def_prefs));

            populateLibraryChoices(getActivity(), userlibs);


            findPreference(getResources().getString(R.string.key_scanlib)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                        scanMusicFolder(getActivity());
                        // The toast appears right after the scan request is queued, before any
                        // file has actually been scanned.
                        Toast.makeText(getActivity(), getActivity().getString(R.string.scanning), Toast.LENGTH_LONG).show();
                    return true;
                }
            });

        }

        /**
         * The framework builds the list view, and only its background is changed: black when
         * blackTheme is set, white otherwise.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


            View view = super.onCreateView(inflater, container, savedInstanceState);
            if (blackTheme) {
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));

            }
            return view;
        }

    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }


    /**
     * Uses the same XML as the fragment but wires fewer entries. It adds no listeners for the two
     * colours, restoring purchases or translation support. It adds a video-player link that the
     * fragment lacks.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        findPreference(getResources().getString(R.string.key_license)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                PreferencesActivity.showLicenseDialog(PreferencesActivity.this).show();
                return true;
            }
        });


        findPreference(getResources().getString(R.string.key_follow)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openFacebookPage(PreferencesActivity.this);
                return true;
            }
        });

        findPreference(getResources().getString(R.string.key_pur)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(PreferencesActivity.this, acti_rmv_ads.class));
                return true;
            }
        });

        findPreference(getResources().getString(R.string.key_privacypolicy)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/terms.html")));
                } catch (Exception e) {
                }
                return true;
            }
        });

        findPreference(getResources().getString(R.string.key_videoplayer)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The URI comes from PermissionHelper.marketUri for the given package name.
                    // When the store package is installed, setPackage pins the intent to it so no
                    // app chooser appears. Any launch failure is printed and the click still
                    // counts as handled.
                    Intent videoappInstalled = new Intent(Intent.ACTION_VIEW, PermissionHelper.marketUri("uplayer.video.player"));

                    boolean GetMarkteinstalled = PermissionHelper.isPackageInstalled(PreferencesActivity.this, "com.android.vending");
                    if (GetMarkteinstalled) {
                        videoappInstalled.setPackage("com.android.vending");
                    }
                    startActivity(videoappInstalled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        ListPreference userlibs = (ListPreference) findPreference(getResources().getString(R.string.key_def_prefs));

        populateLibraryChoices(this, userlibs);


        // Removing this entry means the library-order dialog can be reached only through the
        // fragment. The other findPreference calls in this method still need the key to exist in
        // the XML.
        getPreferenceScreen().removePreference(findPreference(getResources().getString(R.string.key_lib_order)));


        findPreference(getResources().getString(R.string.key_scanlib)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                    scanMusicFolder(PreferencesActivity.this);
                    // Shows R.string.loading, while the fragment shows R.string.scanning for the
                    // same action.
                    Toast.makeText(PreferencesActivity.this, getString(R.string.loading), Toast.LENGTH_LONG).show();
                return true;
            }
        });


    }


}
