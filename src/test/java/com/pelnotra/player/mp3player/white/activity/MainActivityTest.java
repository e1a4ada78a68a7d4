/*
 * Tests the main screen: the storage-permission flow, the drawer's pages, the playing bar and
 * panel, the favourite heart, the system equalizer and the self-finish half a second after start.
 * start optionally grants storage, builds the activity and drains the main looper. startPlaying
 * runs AsyncTask work inline, installs the Audio table and a real service bound through the shadow
 * application, then plays tracks 1 and 2 from the first. expand taps the bar and draws frames over
 * 900 ms of clock time so the panel's slide animation can run. tearDown clears both static service
 * references after each test.
 */
package com.pelnotra.player.mp3player.white.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.db.AppDatabase;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackServiceTest;
import com.pelnotra.player.mp3player.white.widgets.shnebtn.ShineButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import app.albums.ui.StoragePermissionFragment;
import app.albums.ui.LibraryFragment;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import app.subtitle.download.SleepTimerDialog;
import app.ui.actions.DeferredActionRunnable;
import app.ui.album.PlaylistsFragment;

/**
 * The main screen up to its package-name check, which finishes it half a second after start
 * (the check stays in force, so everything else is looked at before then).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both storage permissions, granted and reported together.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        // Both fields are static, so they are reset after each test rather than left pointing at
        // that test's service.
        MusicUtils.service = null;
        MainActivity.playbackService = null;
    }

    MainActivity start(boolean granted) {
        // Granted before the activity is built, so onCreate already sees it.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The fake audio table of MediaPlaybackServiceTest, with no rows for a query of the whole table. */
    public static class Audio extends MediaPlaybackServiceTest.AudioProvider {
        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
            // A whole-table query (the URI ends in "media") gets an empty cursor with the
            // requested columns; an item query such as .../media/1 goes to the parent table.
            return uri.getLastPathSegment().equals("media") ? new MatrixCursor(cols) : super.query(uri, cols, sel, args, sort);
        }
    }

    /** The real service bound to the main screen, playing tracks 1 and 2 ("t 1", "t 2"). */
    MainActivity startPlaying() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Audio.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlaybackService svc = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Registered before start(true), so the screen's binding gets this service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), svc.onBind(new Intent()));
        MainActivity a = start(true);
        // Queue {1, 2} starting at index 0, so track 1, "t 1", plays first.
        MusicUtils.playAll(app, new long[]{1, 2}, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps the bar, then draws frames while the panel slides open. */
    void expand(MainActivity a) {
        a.findViewById(R.id.nowplaying).performClick();
        View d = a.getWindow().getDecorView();
        // Three steps of 300 ms, with a frame drawn after each, so the animation advances.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // createBitmap throws on a zero size, so the decor view must already be laid out.
            d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment page(MainActivity a) {
        // The page fragment is the one tagged "frMain".
        return a.getSupportFragmentManager().findFragmentByTag("frMain");
    }

    @Test
    public void withoutPermissionTheHomePageAsksAndAGrantShowsTheLibrary() {
        MainActivity a = start(false);
        assertTrue(page(a) instanceof StoragePermissionFragment);
        assertNull(a.serviceBinding);
        // Without storage access the home page asks for it, shows the permission page, binds
        // nothing and requests under code 123.
        assertEquals(123, shadowOf(a).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(123, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.serviceBinding);
        assertTrue(page(a) instanceof LibraryFragment);
        // the service that the binding starts asks for nothing more
        shadowOf(a).clearNextStartedActivities();
        // A service created now must not start any activity, such as another permission screen.
        MediaPlaybackService svc = Robolectric.buildService(MediaPlaybackService.class).create().get();
        assertNull(shadowOf(svc).getNextStartedActivity());
    }

    @Test
    public void withPermissionTheServiceIsBoundAndTheLibraryShown() {
        MainActivity a = start(true);
        assertNotNull(a.serviceBinding);
        assertTrue(page(a) instanceof LibraryFragment);
        assertEquals(0, a.currentPage);
    }

    @Test
    public void drawerRowsOpenTheirPages() {
        MainActivity a = start(true);
        // Drawer row 2 shows the playlists page; the idle lets the fragment transaction run.
        new DeferredActionRunnable(a, 2).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(a) instanceof PlaylistsFragment);

        // Row 3 starts Activity_queue at once, so no idle is needed before the check.
        new DeferredActionRunnable(a, 3).run();
        assertEquals(Activity_queue.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Row 5 shows SleepTimerDialog with an empty tag.
        new DeferredActionRunnable(a, 5).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("") instanceof SleepTimerDialog);
    }

    @Test
    public void theMainScreenClosesItselfHalfASecondAfterStartUnderThisPackageName() {
        MainActivity a = start(true);
        assertFalse(a.isFinishing());
        // Still open right after start; 500 ms later it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(a.isFinishing());
    }

    @Test
    public void playingFromThePanelChangesTheServiceAndTheBarTitle() throws Exception {
        MainActivity a = startPlaying();
        TextView title = a.findViewById(R.id.title);
        assertEquals("t 1", title.getText().toString());
        // The bar's play/pause button pauses the track that started playing.
        a.findViewById(R.id.menu_playpause).performClick();
        assertFalse(MainActivity.playbackService.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        expand(a);
        // Play resumes, and next moves to id 2, whose title the bar then shows.
        a.findViewById(R.id.btn_play).performClick();
        a.findViewById(R.id.btn_nxt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.playbackService.isPlaying());
        assertEquals(2, MusicUtils.getCurrentAudioId());
        assertEquals("t 2", title.getText().toString());
    }

    @Test
    public void theHeartTogglesTheSongInTheFavourites() throws Exception {
        MainActivity a = startPlaying();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        expand(a);
        ShineButton heart = a.findViewById(R.id.img_fav);
        // The first click adds song 1 to the favourites playlist and checks the heart; the second
        // click removes it and unchecks the heart.
        heart.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The favourites playlist is found by the name MediaUtils.getFavoriteKey gives.
        long fav = AppDatabase.getInstance(a).playlistDao().getPlaylistIdByName(MediaUtils.getFavoriteKey(a));
        assertTrue(PlaylistUtils.isFavorite(a, 1, fav));
        assertTrue(heart.checked);
        heart.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlaylistUtils.isFavorite(a, 1, fav));
        assertFalse(heart.checked);
    }

    @Test
    public void theSystemEqualizerGetsThePlayersAudioSession() throws Exception {
        MainActivity a = startPlaying();
        // commit writes synchronously, so openEqualizer reads the new value.
        a.prefs.edit().putBoolean(a.getString(R.string.key_systemeq), true).commit();
        Intent panel = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // Without a ResolveInfo for this intent, nothing would appear to handle the panel.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(panel, new ResolveInfo());
        a.openEqualizer();
        MediaPlaybackService svc = ((MediaPlaybackService.ServiceBinder) MusicUtils.service).serviceRef.get();
        // Falls back to -1 if the extra is missing.
        assertEquals(svc.audioSessionId(), shadowOf(a).getNextStartedActivity().getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void holdingTheHeartOpensTheDefaultPlaylistChoiceWithoutTogglingTheSong() throws Exception {
        MainActivity a = startPlaying();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        expand(a);
        ShineButton heart = a.findViewById(R.id.img_fav);
        // Down at (5, 5) and up 1000 ms later, on the clock and in the event times, so the touch
        // counts as a hold rather than a tap.
        heart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        heart.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The hold opens a dialog and leaves song 1 out of the favourites.
        assertNotNull(ShadowDialog.getLatestDialog());
        long fav = AppDatabase.getInstance(a).playlistDao().getPlaylistIdByName(MediaUtils.getFavoriteKey(a));
        assertFalse(PlaylistUtils.isFavorite(a, 1, fav));
    }
}
