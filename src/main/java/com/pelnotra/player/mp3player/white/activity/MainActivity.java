/*
 * Hosts the main screen: a navigation drawer, a content area in container_body whose page is
 * tracked by the integer currentPage, and a sliding-up panel that holds the player. On creation it
 * themes the window from preferences and wires the drawer. With storage access it binds the
 * playback service, then restores or picks the content page; without it, it shows a
 * storage-permission page. The bound service sits in the static playbackService, which the popup
 * menu, heart button and panel callbacks read. Expanding and collapsing the panel adds and removes
 * the player fragment and swaps which toolbar buttons are visible. Event-bus strings refresh the
 * now-playing view, the heart icon and the theme colours.
 */
package com.pelnotra.player.mp3player.white.activity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import util.graphics.color.ColorUtils;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import pub.devrel.easypermissions.EasyPermissions;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.mediautil.PlaybackRemote;
import app.ui.actions.FragmentCommitRunnable;
import app.ui.actions.PromoConfigListener;
import app.ui.actions.ResetFlagRunnable;
import app.cast.session.CastSessionHelper;
import c.music.app.player.core.cast.manager.CastManager;
import c.music.app.player.core.cast.manager.NoOpCastManager;
import app.playback.ui.TrackMenuDialogFragment;
import app.playlist.DismissClickListener;
import app.playlist.PlaylistUtils;
import app.playlist.PrefsChoiceListener;
import app.playlist.entity.AlbumEntry;
import audio.PopupMenuHelper;
import app.albums.ui.Mp3CutterFragment;
import app.albums.ui.AudiobookFragment;
import app.albums.ui.DetailsFragment;
import app.albums.ui.DrawerSyncRunnable;
import app.albums.ui.DrawerToggle;
import app.albums.ui.EventFragment;
import app.albums.ui.StoragePermissionFragment;
import app.subtitle.download.SleepTimerDialog;
import app.albums.ui.LibraryFragment;
import app.albums.ui.PlayerFragment;
import app.albums.ui.DuplicatesFragment;
import app.ui.album.PlaylistsFragment;
import app.ui.album.PlaylistDetailFragment;
import app.ui.playbackspeed.PlaybackSpeedDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.cutter.AudioEditor;
import com.pelnotra.player.mp3player.white.db.AppDatabase;
import com.pelnotra.player.mp3player.white.equalizer.EqualizerActivity;
import com.pelnotra.player.mp3player.white.sak.FragmentDrawer;
import com.pelnotra.player.mp3player.white.widgets.shnebtn.ShineButton;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Main activity — handles navigation, playback controls, panel sliding and cast.
 */
public class MainActivity extends PermissionActivityWithEventBus implements FragmentDrawer.DrawerHost,
        SlidingUpPanelLayout.PanelSlideListener, ServiceConnection,
        View.OnClickListener, View.OnLongClickListener,
        CastManager.CastListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    public SlidingUpPanelLayout slidingPanel;
    /**
     * Found in the layout in onCreate. This activity assigns and reads its drawerLayout,
     * drawerView, drawerToggle and opened fields directly, so the fragment's drawer state is
     * shared with this class.
     */
    public FragmentDrawer drawerFragment;
    /**
     * Only assigned by restoreCurrentPage, from the fragment tagged frMain. onPause removes it
     * when the activity is finishing.
     */
    public Fragment currentFragment;
    /**
     * Token returned by MusicUtils.bindToService and kept so onDestroy can unbind. It is
     * reassigned by bindPlayerService and by the reconnect_ser event.
     */
    public MusicUtils.ServiceToken serviceBinding;

    /**
     * Static, so every MainActivity instance shares it and it outlives this one. It is null until
     * onServiceConnected sets it, and onServiceDisconnected clears it again.
     */
    public static PlaybackRemote playbackService = null;

    /**
     * favButton and playerMenuButton are found at the start of onCreate and queueButton a little
     * later. playPauseButton is looked up lazily in updatePlayerControls.
     */
    public ImageView playPauseButton, queueButton, playerMenuButton;
    public ShineButton favButton;

    /**
     * Stays null when the tint setup in onCreate throws before it is created. applyThemeColors
     * checks for that.
     */
    public SystemBarTintManager systemBarManager;
    public View nowPlayingView;
    /**
     * Looked up only when a cast manager exists. Otherwise it stays null and is still passed to
     * updateNowPlayingView.
     */
    public View castMiniHolder;

    /**
     * Null when building the manager threw or initialize returned null. Callers check for null
     * before use.
     */
    public CastManager castManager;
    public CastSessionHelper castSessionHelper;

    public SharedPreferences prefs;

    /**
     * Updated whenever showPage or the back handler picks a new content fragment, alongside
     * currentPage.
     */
    public String pageTitle;

    /**
     * Opens Activity_queue from the toolbar queue button.
     */
    public final View.OnClickListener queueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity.this.startActivity(new Intent(MainActivity.this, Activity_queue.class));
        }
    };

    /**
     * Builds the overflow popup for the expanded player. The order of the strings must match the
     * case numbers in onItemClick below, because a selection is reported only by its index.
     */
    public final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String[] menuItems;
            // Both arrays share their first 14 entries, so positions 0 to 13 mean the same on
            // every API level. API 23 and up add playback speed as index 14.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                menuItems = new String[]{ MainActivity.this.getResources().getString(R.string.cut),
                        MainActivity.this.getResources().getString(R.string.addtoplaylist),
                        MainActivity.this.getResources().getString(R.string.clearplaylist),
                        MainActivity.this.getResources().getString(R.string.delete),
                        MainActivity.this.getResources().getString(R.string.editag),
                        MainActivity.this.getResources().getString(R.string.send),
                        MainActivity.this.getResources().getString(R.string.setasringtone),
                        MainActivity.this.getResources().getString(R.string.details),
                        MainActivity.this.getResources().getString(R.string.search_hint),
                        MainActivity.this.getResources().getString(R.string.lyrics),
                        MainActivity.this.getResources().getString(R.string.drive),
                        MainActivity.this.getResources().getString(R.string.morearti),
                        MainActivity.this.getResources().getString(R.string.morealbu),
                        MainActivity.this.getResources().getString(R.string.add_to_book),
                        MainActivity.this.getResources().getString(R.string.playback_speed) };
            } else {
                menuItems = new String[]{ MainActivity.this.getResources().getString(R.string.cut),
                        MainActivity.this.getResources().getString(R.string.addtoplaylist),
                        MainActivity.this.getResources().getString(R.string.clearplaylist),
                        MainActivity.this.getResources().getString(R.string.delete),
                        MainActivity.this.getResources().getString(R.string.editag),
                        MainActivity.this.getResources().getString(R.string.send),
                        MainActivity.this.getResources().getString(R.string.setasringtone),
                        MainActivity.this.getResources().getString(R.string.details),
                        MainActivity.this.getResources().getString(R.string.search_hint),
                        MainActivity.this.getResources().getString(R.string.lyrics),
                        MainActivity.this.getResources().getString(R.string.drive),
                        MainActivity.this.getResources().getString(R.string.morearti),
                        MainActivity.this.getResources().getString(R.string.morealbu),
                        MainActivity.this.getResources().getString(R.string.add_to_book) };
            }

            PopupMenuHelper popup = new PopupMenuHelper(MainActivity.this, view, menuItems);
            popup.listener = new PopupMenuHelper.OnMenuItemClickListener() {
                @Override
                public void onItemClick(View menuView, int position) {
                    // Read once per selection. When no service is bound, the selection does
                    // nothing at all.
                    PlaybackRemote svc = MainActivity.playbackService;
                    if (svc == null) return;

                    // Each case wraps its own work in a try/catch, so a failing remote call only
                    // logs a stack trace and the popup callback returns normally.
                    switch (position) {
                        case 0:
                            try {
                                MusicUtils.openAudioEditor(MainActivity.this, svc.getCurrentAudioId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            try {
                                // The id is read at click time, so the playlist dialog posted next
                                // works on the track that was current then, even if playback moves
                                // on before it runs.
                                final long[] songIds = new long[]{ svc.getCurrentAudioId() };
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlaylistUtils.addToPlaylist(MainActivity.this, songIds);
                                    }
                                });
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 2:
                            try {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Clears the whole queue through MusicUtils.service
                                            // rather than svc. Removing from index 0 up to
                                            // Integer.MAX_VALUE covers a queue of any length. Any
                                            // failure is ignored.
                                            MusicUtils.service.removeTracks(0, Integer.MAX_VALUE);
                                        } catch (Exception e) { /* swallow */ }
                                    }
                                });
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 3:
                            try {
                                long[] ids = new long[]{ svc.getCurrentAudioId() };
                                MusicUtils.deleteSongs(MainActivity.this, ids);
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 4:
                            try {
                                MusicUtils.openTagEditor(MainActivity.this, svc.getCurrentAudioId(), null);
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 5:
                            try {
                                MusicUtils.shareSongs(MainActivity.this, new long[]{ svc.getCurrentAudioId() }, false);
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 6:
                            try {
                                MusicUtils.setAsRingtone(MainActivity.this, svc.getCurrentAudioId());
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 7:
                            try {
                                MusicUtils.showSongInfoDialog(MainActivity.this, svc.getCurrentAudioId(), false);
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 8:
                            try {
                                // Searches for the current track, passing 103 as the request code.
                                // onActivityResult in this class has no branch for that code.
                                MusicUtils.searchSong(MainActivity.this, svc.getCurrentAudioId(), 103);
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 9:
                            try {
                                // Lyrics reload on the fragment inside the expanded panel. When
                                // the panel is collapsed, onPanelCollapsed has removed that
                                // fragment, so this case then does nothing.
                                Fragment player = MainActivity.this.getSupportFragmentManager()
                                        .findFragmentById(R.id.player_holder);
                                if (player != null) {
                                    try {
                                        PlayerFragment pf = (PlayerFragment) player;
                                        // An unfinished earlier load is cancelled before the
                                        // reference is replaced. A new task instance is then
                                        // created, because an AsyncTask can be executed only once.
                                        if (pf.lyricsLoadTask != null && pf.lyricsLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                                            pf.lyricsLoadTask.cancel(true);
                                        }
                                        pf.lyricsLoadTask = pf.new LyricsLoadTask();
                                        pf.lyricsLoadTask.execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 10:
                            try {
                                // Opens the queue screen through openNowQueue, which shows a toast
                                // instead when the queue is empty.
                                openNowQueue();
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 11:
                            try {
                                // The returned id is not used. If this remote call throws, the
                                // catch below skips the dialog.
                                svc.getCurrentAudioId();
                                DialogFragment dlg = new TrackMenuDialogFragment();
                                // sortMode is static, so it is set before show and applies to
                                // whichever TrackMenuDialogFragment reads it next.
                                TrackMenuDialogFragment.sortMode = 100;
                                dlg.show(MainActivity.this.getSupportFragmentManager(), "dialog");
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 12:
                            try {
                                svc.getCurrentAudioId();
                                DialogFragment dlg = new TrackMenuDialogFragment();
                                // Same flow as case 11, but with sortMode 101 instead of 100.
                                TrackMenuDialogFragment.sortMode = 101;
                                dlg.show(MainActivity.this.getSupportFragmentManager(), "dialog");
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                        case 13:
                            try {
                                // Saves a bookmark from five separate remote reads: id, name,
                                // position, duration and album. Because they are read one after
                                // another, they reflect the service state at slightly different
                                // moments.
                                long trackId = svc.getCurrentAudioId();
                                String trackName = MainActivity.playbackService.getTrackName();
                                long progress = MainActivity.playbackService.getPlaybackPosition();
                                long duration = MainActivity.playbackService.getTrackDuration();
                                long albumId = MainActivity.playbackService.getCurrentAlbumId();
                                MusicUtils.saveBookmark(MainActivity.this, trackId, albumId, trackName,
                                        progress, duration);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 14:
                            try {
                                // Only reachable on API 23 and up, where the menu array has a
                                // fifteenth item.
                                new PlaybackSpeedDialog()
                                        .show(MainActivity.this.getSupportFragmentManager(), "mu_speed");
                            } catch (Exception e) { e.printStackTrace(); }
                            break;
                    }
                }
            };
            popup.show();
        }
    };

    /**
     * Page code for the content area. Codes used here: 0 library, 3 settings, 4 playlists, 5
     * cutter, 7 and 8 detail views, 9 duplicates and 10 AudiobookFragment; -1 means nothing has
     * been chosen yet. These codes are not the showPage argument numbers, for example showPage(2)
     * sets 4.
     */
    public int currentPage = -1;

    /**
     * Tapping the collapsed mini player expands the panel. onPanelExpanded then adds the player
     * fragment.
     */
    public final View.OnClickListener nowPlayingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (slidingPanel != null &&
                    slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
    };

    /**
     * Set in onCreate when saved state exists. restoreCurrentPage then forces currentPage to 7.
     */
    public boolean restoring = false;
    /**
     * Becomes true 700 ms after the service connects, once the first now-playing refresh has run.
     * Until then onResume skips its own refresh.
     */
    public boolean serviceReady = false;
    /**
     * Limits the rating prompt in handleBackPress to once per activity instance.
     */
    public boolean ratingShown = false;
    /**
     * True for 2 seconds after the first back press on the library page. A second press in that
     * window finishes the activity.
     */
    public boolean exitPending = false;
    /**
     * Set by the first cancelled result from the system equalizer. A second cancel while it is set
     * turns the system equalizer preference off.
     */
    public boolean eqRequested = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 112 is not started anywhere in this class. On RESULT_OK the player fragment
        // in the panel rebuilds its adapter with true, and nothing happens when the panel holds no
        // player.
        if (requestCode == 112) {
            if (resultCode == RESULT_OK) {
                Fragment player = getSupportFragmentManager().findFragmentById(R.id.player_holder);
                if (player != null) {
                    try {
                        ((PlayerFragment) player).refreshAdapter(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 234 && resultCode == RESULT_CANCELED) {
            if (eqRequested) {
                Toast.makeText(this, R.string.eq_error, Toast.LENGTH_LONG).show();
                SharedPreferences sp = this.prefs;
                if (sp != null) {
                    sp.edit().putBoolean("key_systemeq", false).apply();
                }
            } else {
                eqRequested = true;
                new Handler().postDelayed(new ResetFlagRunnable(this), 1200L);
            }
        }
        // super runs for every request code, so fragments and permission helpers still receive
        // their results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // adHolder comes from the superclass. The ad is reloaded after each configuration change
        // this activity handles.
        adHolder.loadAd();
    }

    @Override
    public void onCreate(Bundle instanceState) {
        // Preferences are read before super.onCreate because setTheme has to run before the views
        // are created to take effect.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("key_blk_thme", false)) {
            setTheme(R.style.AppThemeBlack);
        }
        super.onCreate(instanceState);
        setContentView(R.layout.activity_main);

        playerMenuButton = (ImageView) findViewById(R.id.player_menu);
        favButton = (ShineButton) findViewById(R.id.img_fav);

        pageTitle = getResources().getString(R.string.app_name);
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        // Elevation 0 drops the toolbar shadow. applyThemeColors sets it to 0 again each time it
        // recolours the bar.
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The activity fills in the drawer fragment's view, layout and toggle itself. The toggle
        // is registered as a drawer listener, and DrawerSyncRunnable is posted to the drawer
        // layout's queue, so it runs after onCreate returns.
        drawerFragment.drawerView = drawerFragment.getLifecycleActivity()
                .findViewById(R.id.fragment_navigation_drawer);
        drawerFragment.drawerLayout = drawerLayout;
        drawerFragment.drawerToggle = new DrawerToggle(
                drawerFragment,
                drawerFragment.getLifecycleActivity(), drawerFragment.drawerLayout,
                actionBar,
                R.string.drawer_open, R.string.drawer_close);
        drawerFragment.drawerLayout.addDrawerListener(drawerFragment.drawerToggle);
        drawerFragment.drawerLayout.post(
                new DrawerSyncRunnable(drawerFragment));

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        queueButton = (ImageView) findViewById(R.id.img_queue);
        queueButton.setOnClickListener(queueClickListener);

        nowPlayingView = findViewById(R.id.nowplaying);
        nowPlayingView.setOnClickListener(nowPlayingClickListener);

        // Makes the status bar translucent and tints it. The content view is then padded by the
        // system bar insets so it is not drawn under the bars. If anything throws, no padding is
        // applied, and systemBarManager may stay null.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            systemBarManager = new SystemBarTintManager(this);
            systemBarManager.setStatusBarTintEnabled(true);
            systemBarManager.setNavigationBarTintEnabled(true);

            SystemBarTintManager.SystemBarConfig barConfig = systemBarManager.getConfig();
            // Uses the top inset without the action bar height (false), plus the right and bottom
            // insets taken by the navigation bar.
            findViewById(android.R.id.content).setPadding(0,
                    barConfig.getPixelInsetTop(false),
                    barConfig.getPixelInsetRight(),
                    barConfig.getPixelInsetBottom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the toolbar buttons above are found, so they get coloured on the first pass.
        applyThemeColors();

        // Listeners, the rating setup and the first-run work all run 500 ms after onCreate. The
        // isFinishing and null checks cover an activity that closes within that delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.isFinishing()) return;
                if (MainActivity.this.playerMenuButton == null) return;

                MainActivity.this.playerMenuButton.setOnClickListener(MainActivity.this.menuClickListener);
                // The activity itself handles click and long click on the heart button, through
                // onClick and onLongClick.
                MainActivity.this.favButton.setOnClickListener(MainActivity.this);
                MainActivity.this.favButton.setOnLongClickListener(MainActivity.this);
                // Slide callbacks are registered only here, so onPanelExpanded and
                // onPanelCollapsed start firing only after this 500 ms delay.
                MainActivity.this.slidingPanel.setPanelSlideListener(MainActivity.this);

                drawerFragment.host = MainActivity.this;

                // rating prompt settings
                AppRate rater = AppRate.with(MainActivity.this);
                // The install-day threshold comes from the min_rate_day preference, which defaults
                // to 3 and is narrowed to int. The prompt also needs 3 launches and a remind
                // interval of 2.
                rater.setInstallDays((int) MainActivity.this.prefs.getLong("min_rate_day", 3L));
                rater.setLaunchTimes(3);
                rater.setRemindInterval(2);
                rater.setShowLaterButton(false);
                rater.setDebug(false);
                // The button listener is empty, so a choice in the rating dialog triggers nothing
                // extra here.
                rater.setOnClickButtonListener(new OnClickButtonListener() { public void onClickButton(int which) {} });
                rater.monitor();

                // quit when running under a different package name
                if (MainActivity.this.getPackageName().hashCode() != 397597172) {
                    MainActivity.this.finish();
                }

                // firsttime defaults to true, so a fresh install shows the theme picker once and
                // asks the launcher for a home-screen shortcut. The flag is written as false
                // afterwards even when the shortcut broadcast threw.
                if (MainActivity.this.prefs.getBoolean("firsttime", true)) {
                    MainActivity.this.showThemeDialog();
                    try {
                        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, MainActivity.this.getString(R.string.app_name));
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                Intent.ShortcutIconResource.fromContext(MainActivity.this.getApplicationContext(),
                                        R.drawable.ic_launcher));
                        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                                new Intent(MainActivity.this.getApplicationContext(), MainActivity.class));
                        // Asks the launcher not to add a second shortcut with the same name.
                        intent.putExtra("duplicate", false);
                        MainActivity.this.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainActivity.this.prefs.edit().putBoolean("firsttime", false).apply();
                }
            }
        }, 500L);

        // Saved state means the activity is being recreated, and restoreCurrentPage reads this
        // flag. It is set before the bind below, because bindPlayerService calls
        // restoreCurrentPage directly.
        if (instanceState != null) {
            restoring = true;
        }

        // With storage access the service is bound and the page is restored. Without it, argument
        // 13 shows StoragePermissionFragment and currentPage keeps -1.
        if (hasStoragePermissions()) {
            bindPlayerService();
        } else {
            showPage(13);
        }

        // CastManager is used only when Play services report SUCCESS, and NoOpCastManager
        // otherwise. If the availability check itself throws, mgr stays null, and castMiniHolder
        // and castSessionHelper stay null with it.
        CastManager mgr = null;
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS) {
                mgr = new CastManager(this);
            } else {
                mgr = new NoOpCastManager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        castManager = mgr != null ? mgr.initialize() : null;
        if (castManager != null) {
            castMiniHolder = findViewById(R.id.cast_mini_holder);
            castManager.addListener(this);
            castSessionHelper = new CastSessionHelper();
            castManager.addSessionListener(castSessionHelper);
        }

        // Remote config is set up with default settings and the defaults from R.xml.config_def,
        // and PromoConfigListener receives the fetch result. An exception here is only logged, so
        // startup carries on without it.
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
            FirebaseRemoteConfigSettings cfgSettings = settingsBuilder.build();
            remoteConfig.setConfigSettingsAsync(cfgSettings);
            remoteConfig.setDefaultsAsync(R.xml.config_def);
            remoteConfig.fetchAndActivate().addOnCompleteListener(
                    new PromoConfigListener(this, remoteConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The cast item is added only when a cast manager exists.
        if (castManager != null) {
            castManager.addMenuItem(this, menu);
        }
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Unbinds with the token from the last bind. The static playbackService is cleared only by
        // onServiceDisconnected, not here.
        if (serviceBinding != null) {
            MusicUtils.unbindFromService(serviceBinding);
        }
        if (castManager != null) {
            // Takes this activity out of the manager's listener list, so onConnected is no longer
            // called on a destroyed instance.
            castManager.listeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back order: first close an open drawer. On a detail code of 7 or 8, step currentPage to
        // its parent code and let the default handling run. On any other non-library page, load a
        // new LibraryFragment. On the library page, hand over to the double-press exit in
        // handleBackPress.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                boolean drawerOpen = false;
                if (drawerFragment != null && drawerFragment.opened) {
                    DrawerLayout dl = drawerFragment.drawerLayout;
                    if (dl != null) {
                        dl.closeDrawer(drawerFragment.drawerView);
                    }
                    drawerFragment.opened = false;
                    drawerOpen = true;
                }

                if (!drawerOpen) {
                    // Code 7 maps back to 0 (library) and code 8 maps back to 4 (playlists). The
                    // fragment change is left to super.onKeyDown below.
                    if (currentPage == 7) {
                        currentPage = 0;
                    } else if (currentPage == 8) {
                        currentPage = 4;
                    } else {
                        if (currentPage != 0) {
                            pageTitle = getString(R.string.library);
                            LibraryFragment libFrag = new LibraryFragment();
                            // The panel is collapsed before the library commit is posted, so the
                            // library is not left covered by an expanded player.
                            collapsePlayerPanel();
                            new Handler().post(new FragmentCommitRunnable(MainActivity.this, libFrag));
                            currentPage = 0;
                            return true;
                        } else {
                            handleBackPress();
                            return true;
                        }
                    }
                    return super.onKeyDown(keyCode, event);
                }
                // The drawer was open, so closing it consumes the key and the page stays as it is.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on the heart opens a single-choice list of all playlists, to pick the
        // default target for favourites. The OK button hands the preferences and the name array to
        // PrefsChoiceListener.
        if (view.getId() == R.id.img_fav) {
            PlaylistUtils.ensureFavoritesPlaylist(this);

            // This database query runs on the main thread.
            ArrayList<AlbumEntry> playlists = (ArrayList<AlbumEntry>) AppDatabase.getInstance(this)
                    .playlistDao().getPlaylistsWithCounts();
            if (playlists != null && playlists.size() >= 1) {
                // Stays -1 when no playlist has the saved name, and -1 shows the list with no item
                // checked. The saved name defaults to the fav string.
                int selectedIndex = -1;
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                String currentDefault = defaultPrefs.getString("key_def_prefs",
                        getResources().getString(R.string.fav));
                String[] playlistNames = new String[playlists.size()];
                int idx = 0;
                // If several playlists share the saved name, the last match is the one
                // preselected.
                for (AlbumEntry playlist : playlists) {
                    playlistNames[idx] = playlist.name;
                    if (playlist.name.equals(currentDefault)) {
                        selectedIndex = idx;
                    }
                    idx++;
                }
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.def_playlst))
                        .setSingleChoiceItems(playlistNames, selectedIndex, null)
                        .setPositiveButton(android.R.string.ok, new PrefsChoiceListener(defaultPrefs, playlistNames))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener())
                        .show();
            }
        }
        // The long press is reported as consumed only for the favourite button.
        return view.getId() == R.id.img_fav;
    }

    /* Event bus handler */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String appEvent) {
        // Events are plain strings delivered on the main thread, so views can be changed directly.
        // Strings not matched below are ignored.
        if (appEvent != null) {
            // A track or play-state change refreshes the mini player and the heart icon. A queue
            // change refreshes only the heart.
            if (appEvent.equals("com.android.music.metachanged_aby") ||
                    appEvent.equals("com.android.music.playstatechanged_aby")) {
                MusicUtils.updateNowPlayingView(prefs, this, nowPlayingView, castMiniHolder, slidingPanel);
                refreshFavoriteState();
            } else if (appEvent.equals("com.android.music.queuechanged")) {
                refreshFavoriteState();
            } else if (appEvent.equals("hide_sliding_panel")) {
                collapsePlayerPanel();
            } else if (appEvent.equals("thmclr")) {
                applyThemeColors();
            } else if (appEvent.equals("reconnect_ser")) {
                // Rebinds only when storage access exists. Unlike bindPlayerService, this path
                // does not restore the page or load the ad.
                if (hasStoragePermissions()) {
                    serviceBinding = MusicUtils.bindToService(this, this);
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // singleTask: getIntent() is still the launch intent here, so the new one is searched.
        MusicUtils.onReceiveSearch(this, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu action first needs storage access. Without it the chosen action is dropped
        // and permission is requested instead.
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
            return true;
        }

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The home item finishes the activity.
                finish();
                return true;

            case R.id.action_shuffle:
                // Posted to the main looper, so the song query and playAll run after this menu
                // callback returns, still on the UI thread.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        long[] allSongs = MusicUtils.getSongIdsForSearch(MainActivity.this, null, -1);
                        if (allSongs != null) {
                            int startPos = 0;
                            // The length check guards against Random.nextInt(0), which throws. For
                            // 50 songs startPos falls in 0 to 49; an empty array still reaches
                            // playAll with position 0.
                            if (allSongs.length > 0) {
                                startPos = new Random().nextInt(allSongs.length);
                            }
                            MusicUtils.playAll(MainActivity.this, allSongs, startPos);
                            Fragment player = MainActivity.this.getSupportFragmentManager()
                                    .findFragmentById(R.id.player_holder);
                            // The player adapter is refreshed only when the panel currently holds
                            // the player fragment.
                            if (player != null) {
                                PlayerFragment pf = (PlayerFragment) player;
                                pf.refreshAdapter(false);
                            }
                        }
                    }
                });
                return true;

            case R.id.action_settings:
                openSettings();
                return true;

            case R.id.action_equalizer:
                openEqualizer();
                return true;

            case R.id.action_search:
                Intent searchIntent = new Intent(this, Activity_search.class);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(searchIntent);
                return true;

            case R.id.action_shareapp:
                try {
                    // Shares text made of the app name and a store link built from this package
                    // name. Failures, such as no app taking the chooser, are ignored.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_music_app) +
                            " https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.shareapp)));
                } catch (Exception e) {
                }
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPanelAnchored(View view) {
        // no-op
    }

    @Override
    public void onPanelCollapsed(View view) {
        try {
            updatePlayerControls();

            FragmentManager fm = getSupportFragmentManager();
            Fragment player = fm.findFragmentById(R.id.player_holder);
            if (player != null) {
                FragmentTransaction trans = fm.beginTransaction();
                trans.remove(player);
                // commit is asynchronous, so the removal takes effect after the
                // updateNowPlayingView call below.
                trans.commit();
            }
            MusicUtils.updateNowPlayingView(prefs, this, nowPlayingView, castMiniHolder, slidingPanel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPanelExpanded(View view) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment existing = fm.findFragmentById(R.id.player_holder);
            if (existing == null || !(existing instanceof PlayerFragment)) {
                FragmentTransaction trans = fm.beginTransaction();
                trans.add(R.id.player_holder, new PlayerFragment());
                trans.commit();
            }
            updatePlayerControls();
            // refreshFavoriteState works only while the panel is expanded, which holds here, so
            // the heart icon gets set.
            refreshFavoriteState();
            MusicUtils.updateNowPlayingView(prefs, this, nowPlayingView, castMiniHolder, slidingPanel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPanelHidden(View view) {
        // no-op
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // no-op
    }

    @Override
    public void onPause() {
        // onPause runs before the state is saved, so a plain commit here does not throw.
        if (isFinishing() && currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits for serviceReady, so the refresh never runs ahead of the delayed first one in
        // onServiceConnected.
        if (playbackService != null && serviceReady) {
            MusicUtils.updateNowPlayingView(prefs, this, nowPlayingView, castMiniHolder, slidingPanel);
        }
        updatePlayerControls();
        refreshFavoriteState();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Wraps the binder as a PlaybackRemote proxy and stores it in the static field that every
        // caller reads.
        playbackService = PlaybackRemote.PlaybackStub.asInterface(service);
        try {
            // The first now-playing refresh runs 700 ms later and is skipped if the activity is
            // finishing. serviceReady becomes true only after that refresh.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.this.isFinishing()) return;
                    MusicUtils.updateNowPlayingView(MainActivity.this.prefs,
                            MainActivity.this,
                            MainActivity.this.nowPlayingView,
                            MainActivity.this.castMiniHolder,
                            MainActivity.this.slidingPanel);
                    MainActivity.this.serviceReady = true;
                }
            }, 700L);
            // Runs at once, but does nothing unless the panel is expanded.
            refreshFavoriteState();
            // The launch intent is searched only once the service is connected. Intents that
            // arrive later come through onNewIntent.
            MusicUtils.onReceiveSearch(this, getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        playbackService = null;
        // Losing the service also closes the activity.
        finish();
    }

    @Override
    public void onConnected() {
        // When a cast session connects, the bound playback service is told through
        // onCastConnected. With no service bound, nothing happens.
        PlaybackRemote svc = playbackService;
        if (svc != null) {
            try {
                svc.onCastConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStoragePermissionMissing() {
        // Binds the service and restores the page through bindPlayerService.
        bindPlayerService();
    }

    @Override
    public void onPlayerDestroyed() {
        MyApplication.instance.onTerminate();
    }

    @Override
    public void loadAd() {
        adHolder.loadAd();
    }

    @Override
    public void onClick(View view) {
        // A heart tap with a service bound first ensures the favourites playlist exists, on a
        // background thread. It then toggles the current track and refreshes the icon on the UI
        // thread.
        if (view.getId() == R.id.img_fav && playbackService != null) {
            try {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            PlaylistUtils.ensureFavoritesPlaylist(MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        try {
                            PlaylistUtils.toggleFavorite(MainActivity.this, playbackService.getCurrentAudioId());
                            refreshFavoriteState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.execute(new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the audio editor in recording mode once the record permission is granted.
     */
    @AfterPermissionGranted(124)
    private void RecPermissionReq() {
        // @AfterPermissionGranted(124) makes EasyPermissions call this method again once
        // RECORD_AUDIO is granted, so the request and the launch share a single entry point.
        if (!EasyPermissions.hasPermissions(this, "android.permission.RECORD_AUDIO")) {
            EasyPermissions.requestPermissions(this, getString(R.string.rec_permi),
                    124, "android.permission.RECORD_AUDIO");
            return;
        }

        try {
            Bundle extras = new Bundle();
            // AudioEditor is started with an empty url and title, and key_recordfile as the artist
            // extra.
            extras.putString("url", "");
            extras.putString("title", "");
            extras.putString("artist", "key_recordfile");
            Intent recIntent = new Intent(this, AudioEditor.class);
            recIntent.putExtras(extras);
            startActivity(recIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called again by EasyPermissions under code 123 after a grant. It binds when storage access
     * exists and asks for it otherwise.
     */
    @AfterPermissionGranted(123)
    public void SDandRecPermissionReq() {
        if (hasStoragePermissions()) {
            bindPlayerService();
        } else {
            requestStoragePermissions();
        }
    }

    /**
     * Reads the saved primary and secondary colours, both defaulting to colorPrimary, and
     * publishes them in MyApplication's static fields. It then paints the action bar, the status
     * bar tint, the toolbar buttons and the drawer icon background. Runs from onCreate and on the
     * thmclr event.
     */
    public final void applyThemeColors() {
        int defaultPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        int primary = prefs.getInt(getString(R.string.key_primarycolor), defaultPrimary);
        int secondary = prefs.getInt(getString(R.string.key_secondarycolor), defaultPrimary);

        MyApplication.primaryColor = primary;
        MyApplication.secondaryColor = secondary;

        ColorDrawable bgColor = new ColorDrawable(primary);
        getSupportActionBar().setBackgroundDrawable(bgColor);
        getSupportActionBar().setElevation(0);

        if (systemBarManager != null) {
            // The status bar tint is the primary colour darkened by 0.2. It is skipped when the
            // tint setup in onCreate failed.
            systemBarManager.setTintColor(ColorUtils.darken(primary, 0.2));
        }

        // Only playerMenuButton is checked, since onCreate finds all three buttons before this
        // method first runs.
        if (playerMenuButton != null) {
            favButton.setColorFilter(secondary);
            queueButton.setColorFilter(secondary);
            playerMenuButton.setColorFilter(secondary);
        }

        // Skipped until the drawer fragment has set up its iconBackground view.
        if (drawerFragment != null && drawerFragment.iconBackground != null) {
            drawerFragment.iconBackground.setBackgroundColor(primary);
        }
    }

    /**
     * Binds the playback service, restores or picks the content page, and loads the ad. An
     * exception skips the steps after the one that threw and is only logged.
     */
    public final void bindPlayerService() {
        try {
            serviceBinding = MusicUtils.bindToService(this, this);
            restoreCurrentPage();

            adHolder.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when it moved an expanded panel to collapsed. An anchored, hidden or
     * already collapsed panel is left alone and gives false.
     */
    public final boolean collapsePlayerPanel() {
        if (slidingPanel != null &&
                slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        return false;
    }

    /**
     * Double back to exit: the first press sets exitPending for 2 seconds, and a second press
     * inside that window finishes. On a first press with a network, the rating view is set up and
     * AppRate may show its dialog, at most once per instance.
     */
    public final void handleBackPress() {
        if (exitPending) {
            finish();
            return;
        }

        System.out.println();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasNetwork;
        // API 23 and up use NetworkCapabilities, older versions use NetworkInfo types. Either way
        // only Wi-Fi, cellular or Ethernet count as a network; other transports, such as
        // Bluetooth, leave hasNetwork false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network net = cm.getActiveNetwork();
            hasNetwork = false;
            if (net != null) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                if (caps != null) {
                    hasNetwork = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            }
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            hasNetwork = false;
            if (info != null) {
                int type = info.getType();
                hasNetwork = (type == ConnectivityManager.TYPE_WIFI
                        || type == ConnectivityManager.TYPE_MOBILE
                        || type == ConnectivityManager.TYPE_ETHERNET);
            }
        }

        if (hasNetwork && !ratingShown) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View ratingView = inflater.inflate(R.layout.ask_rating, null);
            // The background uses the primary colour last stored by applyThemeColors or by the
            // theme picker.
            ratingView.setBackgroundColor(MyApplication.primaryColor);

            AppRate rater = AppRate.with(this);
            rater.setView(ratingView);
            rater.monitor();

            // show the rating dialog once launch count, install age and remind interval allow it
            AppRate.showRateDialogIfMeetsConditions(this);
            // Set even when AppRate decides not to show the dialog, so the check runs only once
            // per instance.
            ratingShown = true;
        }

        // Example: a press at 0 s sets the flag. A press at 1.5 s finishes the activity, while one
        // at 2.5 s finds the flag reset and starts this path again.
        exitPending = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.exitPending = false;
            }
        }, 2000L);
    }

    /**
     * When key_systemeq is on and some app handles the system effect panel, that panel opens for
     * the service's audio session under code 234, so onActivityResult sees cancellations.
     * Otherwise, or if anything throws, EqualizerActivity opens; a missing service makes
     * getSessionId throw, which lands in that catch.
     */
    public final void openEqualizer() {
        if (prefs.getBoolean(getString(R.string.key_systemeq), false)) {
            try {
                Intent eqIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                if (getPackageManager().resolveActivity(eqIntent, 0) != null) {
                    eqIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                    eqIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
                            playbackService.getSessionId());
                    startActivityForResult(eqIntent, 234);
                } else {
                    startActivity(new Intent(this, EqualizerActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
                startActivity(new Intent(this, EqualizerActivity.class));
            }
        } else {
            startActivity(new Intent(this, EqualizerActivity.class));
        }
    }

    /**
     * Opens Act_vandi only when a service is bound and its queue is not empty; otherwise it shows
     * the emptyqu toast. A failing remote call is only logged.
     */
    public final void openNowQueue() {
        try {
            if (playbackService != null && playbackService.getQueueSize() > 0) {
                Intent queueIntent = new Intent(this, Act_vandi.class);
                startActivity(queueIntent);
            } else {
                Toast.makeText(this, getString(R.string.emptyqu), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses the player, swaps in the settings fragment unless page code 3 is already shown,
     * and closes the drawer. It uses the framework getFragmentManager, not the support manager,
     * with commitAllowingStateLoss, so the commit does not throw after state is saved.
     */
    public final void openSettings() {
        collapsePlayerPanel();
        if (currentPage != 3) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_body, new PreferencesActivity.SettingsFragment())
                    .commitAllowingStateLoss();
            getSupportActionBar().setTitle(getResources().getString(R.string.settings));
            currentPage = 3;
        }
        FragmentDrawer fd = drawerFragment;
        DrawerLayout dl = fd.drawerLayout;
        if (dl != null) {
            dl.closeDrawer(fd.drawerView);
        }
        fd.opened = false;
    }

    /**
     * Runs only with the panel expanded and a service bound. The favourites playlist is found by
     * the name from MediaUtils.getFavoriteKey, and an id of -1 leaves the button unchanged.
     * Otherwise the heart image and the checked flag follow whether the current track is in that
     * playlist.
     */
    public final void refreshFavoriteState() {
        if (slidingPanel == null ||
                slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED || playbackService == null) {
            return;
        }
        try {
            String favKey = MediaUtils.getFavoriteKey(this);
            long favId = AppDatabase.getInstance(this).playlistDao().getPlaylistIdByName(favKey);
            if (favId != -1L) {
                boolean isFav = PlaylistUtils.isFavorite(this, playbackService.getCurrentAudioId(), favId);
                if (isFav) {
                    favButton.setImageResource(R.drawable.heart_on);
                    favButton.checked = true;
                    favButton.checked = true;
                } else {
                    favButton.setImageResource(R.drawable.heart);
                    favButton.checked = false;
                    favButton.checked = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the fragment tagged frMain back to its page code: library 0, playlists 4, cutter 5,
     * duplicates 9. A missing or other fragment shows the library; for a restored
     * AudiobookFragment, currentPage is still -1, so showPage(0) builds a new LibraryFragment.
     */
    public final void restoreCurrentPage() {
        FragmentManager fm = getSupportFragmentManager();
        currentFragment = fm.findFragmentByTag("frMain");
        if (currentFragment == null) {
            showPage(0);
        } else if (currentFragment instanceof LibraryFragment) {
            currentPage = 0;
        } else if (currentFragment instanceof PlaylistsFragment) {
            currentPage = 4;
        } else if (currentFragment instanceof Mp3CutterFragment) {
            currentPage = 5;
        } else if (currentFragment instanceof DuplicatesFragment) {
            currentPage = 9;
        } else {
            showPage(0);
        }

        // After recreation currentPage is forced to 7, whatever was mapped above. The next back
        // press then sets it to 0 and leaves the key to the default handling.
        if (restoring) {
            currentPage = 7;
        }
    }

    /**
     * Shows a detail list for folderPath. A DetailsFragment already in container_body is reused:
     * its bucket and type change, it reloads, and currentPage stays. Otherwise a new one replaces
     * the content under tag frSub on the back stack, and currentPage becomes 7 with ignoreHistory,
     * 8 without. A null path does nothing.
     */
    public void showBucketDetail(String folderPath, int viewMode, boolean ignoreHistory,
                                 String pageTitle, String imageUri) {
        if (folderPath != null) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                Fragment currentFrag = fm.findFragmentById(R.id.container_body);

                if (currentFrag != null && currentFrag instanceof DetailsFragment) {
                    DetailsFragment df = (DetailsFragment) currentFrag;
                    df.bucketName = folderPath;
                    df.type = viewMode;
                    df.startLoadTask();
                } else {
                    Bundle args = new Bundle();
                    args.putString("bucketname", folderPath);
                    // The pageTitle parameter shadows the field, so only the fragment's title
                    // argument receives it.
                    args.putString("title", pageTitle);
                    args.putString("imageuri", null);
                    args.putInt("type", viewMode);

                    DetailsFragment details = new DetailsFragment();
                    details.setArguments(args);

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.container_body, details, "frSub");
                    ft.addToBackStack("detailfrag");
                    ft.commit();

                    if (ignoreHistory) {
                        currentPage = 7;
                    } else {
                        currentPage = 8;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same reuse-or-replace pattern as showBucketDetail, but for PlaylistDetailFragment.
     * executePendingTransactions runs the commit before returning. currentPage becomes 8 in both
     * branches, so the next back press maps it to 4.
     */
    public void showPlaylist(long playlistId) {
        FragmentManager fragMgr = getSupportFragmentManager();
        Fragment currentFrag = fragMgr.findFragmentById(R.id.container_body);

        if (currentFrag != null && currentFrag instanceof PlaylistDetailFragment) {
            PlaylistDetailFragment pf = (PlaylistDetailFragment) currentFrag;
            pf.playlistId = playlistId;
            pf.loadTracks();
        } else {
            FragmentTransaction ft = fragMgr.beginTransaction();
            PlaylistDetailFragment pf = new PlaylistDetailFragment();
            Bundle args = new Bundle();
            args.putLong("playlistId", playlistId);
            pf.setArguments(args);
            ft.replace(R.id.container_body, pf, "frSub");
            ft.addToBackStack("playlistfrag");
            ft.commit();
            fragMgr.executePendingTransactions();
        }
        currentPage = 8;
    }

    /**
     * Maps a page number to an action. Fragment pages (0, 2, 6, 9, 10) build a fragment only when
     * their code is not already current, so showPage(2) while currentPage is 4 only collapses the
     * panel. Every case except 5 then collapses the panel, and any new fragment is committed
     * through a posted FragmentCommitRunnable.
     */
    public final void showPage(int pageId) {
        EventFragment newFragment = null;

        switch (pageId) {
            case 0:
                if (currentPage != 0) {
                    newFragment = new LibraryFragment();
                    pageTitle = getString(R.string.library);
                    currentPage = 0;
                }
                break;

            case 1:
                openEqualizer();
                break;

            case 2:
                // The argument and the page code differ here: argument 2 stores code 4, just as
                // argument 6 stores 5 below.
                if (currentPage != 4) {
                    newFragment = new PlaylistsFragment();
                    pageTitle = getString(R.string.playlist);
                    currentPage = 4;
                }
                break;

            case 3:
                Intent queueIntent = new Intent(this, Activity_queue.class);
                startActivity(queueIntent);
                break;

            case 4:
                openNowQueue();
                break;

            case 5:
                FragmentManager fm = getSupportFragmentManager();
                new SleepTimerDialog().show(fm, "");
                // Returns early, so the sleep-timer dialog leaves the player panel as it is.
                return;

            case 6:
                if (currentPage != 5) {
                    newFragment = new Mp3CutterFragment();
                    pageTitle = getString(R.string.mp3cutter);
                    currentPage = 5;
                }
                break;

            case 7:
                showThemeDialog();
                break;

            case 8:
                RecPermissionReq();
                break;

            case 9:
                if (currentPage != 9) {
                    newFragment = new DuplicatesFragment();
                    pageTitle = getString(R.string.duplicate);
                    currentPage = 9;
                }
                break;

            case 10:
                if (currentPage != 10) {
                    newFragment = new AudiobookFragment();
                    pageTitle = getString(R.string.book_mark);
                    currentPage = 10;
                }
                break;

            case 11:
                openSettings();
                break;

            case 12:
                startActivity(new Intent(this, acti_rmv_ads.class));
                break;

            case 13:
                // Always builds a new StoragePermissionFragment and does not change currentPage.
                newFragment = new StoragePermissionFragment();
                break;
        }

        collapsePlayerPanel();

        if (newFragment != null) {
            new Handler().post(new FragmentCommitRunnable(MainActivity.this, newFragment));
        }
    }

    /**
     * Opens a colour picker with 5 columns over the colorsarray palette, with the current primary
     * preselected. Picking a colour saves it as primary and its 0.2-darkened shade as secondary.
     * Black under the black theme is paired with white instead.
     */
    public final void showThemeDialog() {
        if (isFinishing()) return;

        try {
            int primaryColor = prefs.getInt(getString(R.string.key_primarycolor),
                    ContextCompat.getColor(this, R.color.colorPrimary));
            int[] paletteColors = getResources().getIntArray(R.array.colorsarray);

            ColorPickerDialog dialog = new ColorPickerDialog();
            Bundle dialogArgs = new Bundle();
            dialogArgs.putInt("title_id", R.string.theme);
            dialogArgs.putInt("columns", 5);
            dialogArgs.putInt("size", 2);
            dialog.setArguments(dialogArgs);
            dialog.setColors(paletteColors, primaryColor);

            dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

                @Override
                public void onColorSelected(int pickedColor) {
                    try {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(getString(R.string.key_primarycolor), pickedColor);
                        MyApplication.primaryColor = pickedColor;

                        // Example: picking Color.BLACK with key_blk_thme on stores WHITE as
                        // secondary. Picking black with the flag off stores black darkened by 0.2.
                        if (pickedColor == Color.BLACK && prefs.getBoolean("key_blk_thme", false)) {
                            editor.putInt(getString(R.string.key_secondarycolor), Color.WHITE);
                            MyApplication.secondaryColor = Color.WHITE;
                        } else {
                            editor.putInt(getString(R.string.key_secondarycolor),
                                    ColorUtils.darken(pickedColor, 0.2));
                            MyApplication.secondaryColor = ColorUtils.darken(pickedColor, 0.2);
                        }
                        editor.apply();

                        // Posted 500 ms later; the thmclr event makes onMessageEvent call
                        // applyThemeColors, which repaints with the saved values.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post("thmclr");
                            }
                        }, 500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show(getSupportFragmentManager(), "some_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the toolbar buttons with the panel. Expanded shows heart, queue and menu and hides
     * play/pause; any other state, including anchored, does the reverse.
     */
    public final void updatePlayerControls() {
        if (slidingPanel == null) return;

        boolean panelExpanded = slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;

        // play/pause is found on first use rather than in onCreate.
        if (playPauseButton == null) {
            playPauseButton = (ImageView) findViewById(R.id.menu_playpause);
        }

        if (panelExpanded) {
            favButton.setVisibility(View.VISIBLE);
            queueButton.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.GONE);
            playerMenuButton.setVisibility(View.VISIBLE);
        } else {
            favButton.setVisibility(View.GONE);
            queueButton.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
            playerMenuButton.setVisibility(View.GONE);
        }
    }
}
