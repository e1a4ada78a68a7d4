/*
 * Tests MediaPlaybackService through the PlaybackRemote that MusicUtils gets from the service's
 * binder. A provider for the "media" authority answers track queries, and every media source is
 * reported as 60000 ms long. start() creates the service and hands its binder to MusicUtils, so
 * the static helpers and remote reach the same instance. Tests end a track by firing the shadow
 * player's completion listener. Other tests cover queue editing, restore after a restart, the
 * listening history in an in-memory Room database, EventBus events and playback moving to a cast
 * device.
 */
package com.pelnotra.player.mp3player.white.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.room.Room;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.pelnotra.player.mp3player.white.db.AppDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.FutureTask;

import app.cast.CastServer;
import app.mediautil.MusicUtils;
import app.mediautil.PlaybackRemote;
import app.playback.dao.PlaybackDao;
import app.playlist.entity.HistoryEntity;
import app.testing.QueryProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {

    /** MediaStore's audio table: track n has album id 10n, composer "C n", year 2000+n. */
    public static class AudioProvider extends QueryProvider {

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
            // The row id comes from the last path segment, so only per-id URIs can be queried; a
            // non-numeric segment throws NumberFormatException.
            long id = Long.parseLong(uri.getLastPathSegment());
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++)
                row[i] = cols[i].endsWith("_id") ? id * 10 : cols[i].equals("year") ? 2000 + id : cols[i].charAt(0) + " " + id;
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(row);
            return c;
        }

    }

    /**
     * Collects, in order, every String event posted on the default EventBus while it is
     * registered.
     */
    public static class Events {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onEvent(String what) {
            got.add(what);
        }
    }

    final Context ctx = RuntimeEnvironment.getApplication();
    ServiceController<MediaPlaybackService> controller;
    MediaPlaybackService svc;
    PlaybackRemote remote;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AudioProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        start();
    }

    void start() {
        controller = Robolectric.buildService(MediaPlaybackService.class).create();
        svc = controller.get();
        // Hands the service's binder straight to MusicUtils' connection callback, so MusicUtils
        // calls reach this instance without bindService.
        new MusicUtils.ServiceConnectionWrapper(null).onServiceConnected(null, svc.onBind(new Intent()));
        remote = MusicUtils.service;
    }

    void trackEnds() {
        // Fires the completion callback as if the current track had played to its end.
        shadowOf(svc.player).invokeCompletionListener();
    }

    @Test
    public void playingAListFromAnIndexReportsThatTrackPlaying() throws Exception {
        MusicUtils.playAll(ctx, new long[]{1, 2, 3}, 1);
        // Index 1 of {1, 2, 3} is track 2, whose album id from the provider is 20.
        assertEquals(2, MusicUtils.getCurrentAudioId());
        assertEquals(20, MusicUtils.getCurrentAlbumId());
        assertEquals("t 2", remote.getTrackName());
        assertEquals(2002, remote.getCurrentYear());
        assertEquals(60000, remote.getTrackDuration());
        assertEquals(3, remote.getQueueSize());
        assertTrue(remote.isPlaying());
    }

    @Test
    public void skipsPlayOnlyWhenAskedAndWrapAround() throws Exception {
        MusicUtils.playAll(ctx, new long[]{1, 2, 3}, 0);
        // From position 0, previous wraps to the last index, 2; false leaves it paused, and true
        // on next wraps back to 0 and plays.
        remote.skipToPrevious(false);
        assertEquals(2, remote.getQueuePosition());
        assertFalse(remote.isPlaying());
        remote.skipToNext(true);
        assertEquals(0, remote.getQueuePosition());
        assertTrue(remote.isPlaying());
    }

    @Test
    public void endOfLastTrackStopsUnlessRepeatAll() throws Exception {
        MusicUtils.playAll(ctx, new long[]{1, 2}, 1);
        // At the end of the last of two tracks in the default repeat mode, playback stops and
        // stays at position 1.
        trackEnds();
        assertFalse(remote.isPlaying());
        assertEquals(1, remote.getQueuePosition());
        // With mode 2 the whole queue repeats, so the next end wraps to position 0 and keeps
        // playing.
        remote.setRepeatMode(2);
        remote.play();
        trackEnds();
        assertEquals(0, remote.getQueuePosition());
        assertTrue(remote.isPlaying());
    }

    @Test
    public void repeatCurrentReplaysAtTheEndButNotOnNext() throws Exception {
        MusicUtils.playAll(ctx, new long[]{1, 2}, 0);
        // Mode 1 replays the current track when it ends, but an explicit next still advances.
        remote.setRepeatMode(1);
        trackEnds();
        assertEquals(0, remote.getQueuePosition());
        assertTrue(remote.isPlaying());
        remote.skipToNext(true);
        assertEquals(1, remote.getQueuePosition());
    }

    @Test
    public void shufflePlaysEachTrackOnceThenStopsAndPreviousRetraces() throws Exception {
        // With both flags true the queue plays in shuffle order; the loop records each position
        // before ending that track.
        MusicUtils.playQueue(ctx, new long[]{1, 2, 3, 4}, 0, true, true);
        HashSet<Integer> seen = new HashSet<>();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            assertTrue(remote.isPlaying());
            order.add(remote.getQueuePosition());
            seen.add(remote.getQueuePosition());
            trackEnds();
        }
        assertEquals(4, seen.size());
        assertFalse(remote.isPlaying());
        remote.skipToPrevious(true);
        // After the fourth end stops playback, previous returns to the third track played,
        // order.get(2).
        assertEquals((int) order.get(2), remote.getQueuePosition());
    }

    @Test
    public void notificationActionsReachTheService() throws Exception {
        MusicUtils.playAll(ctx, new long[]{1, 2}, 0);
        Notification n = shadowOf(svc).getLastForegroundNotification();
        // Replays the intents saved in the foreground notification's actions: action 2 moves to
        // the next track and action 1 pauses.
        svc.onStartCommand(shadowOf(n.actions[2].actionIntent).getSavedIntent(), 0, 1);
        assertEquals(2, MusicUtils.getCurrentAudioId());
        svc.onStartCommand(shadowOf(n.actions[1].actionIntent).getSavedIntent(), 0, 2);
        assertFalse(remote.isPlaying());
    }

    @Test
    public void enqueueNextGoesAfterCurrentAndAtEndGoesLast() throws Exception {
        MusicUtils.playAll(ctx, new long[]{1, 2, 3}, 0);
        // Mode 2 inserts after the current position, giving {1, 8, 2, 3}; mode 3 appends 9; the
        // current track stays 1.
        MusicUtils.enqueue(ctx, new long[]{8}, 2);
        MusicUtils.enqueue(ctx, new long[]{9}, 3);
        assertArrayEquals(new long[]{1, 8, 2, 3, 9}, remote.getQueue());
        assertEquals(1, MusicUtils.getCurrentAudioId());
    }

    @Test
    public void moveAndRemoveKeepTheCurrentTrackAndClearStops() throws Exception {
        MusicUtils.playAll(ctx, new long[]{1, 2, 3, 2, 4}, 1);
        // Moves index 1, the current track 2, to index 4, giving {1, 3, 2, 4, 2}; the position
        // follows it to 4.
        remote.moveQueueItem(1, 4);
        assertArrayEquals(new long[]{1, 3, 2, 4, 2}, remote.getQueue());
        assertEquals(4, remote.getQueuePosition());
        // Removing range 0..0 drops track 1 (count 1); removing id 2 then drops both copies (count
        // 2), the current one included, so playback moves on to track 3.
        assertEquals(1, remote.removeTracks(0, 0));
        assertEquals(2, remote.removeTracksById(new long[]{2}));
        assertArrayEquals(new long[]{3, 4}, remote.getQueue());
        assertEquals(3, MusicUtils.getCurrentAudioId());
        assertTrue(remote.isPlaying());
        // A range up to Integer.MAX_VALUE clears the queue; the current id becomes -1 and playback
        // stops.
        remote.removeTracks(0, Integer.MAX_VALUE);
        assertEquals(0, remote.getQueueSize());
        assertEquals(-1, MusicUtils.getCurrentAudioId());
        assertFalse(remote.isPlaying());
    }

    @Test
    public void savedQueueComesBackAfterRestart() throws Exception {
        MusicUtils.playAll(ctx, new long[]{5, 6, 7}, 2);
        remote.setRepeatMode(2);
        remote.seek(1500);
        // Drains the main looper so anything the seek posted has run before the pause.
        shadowOf(Looper.getMainLooper()).idle();
        remote.pause();
        // Destroying and calling start() creates a new service; the queue, current track, repeat
        // mode and position must come back, with playback paused.
        controller.destroy();
        start();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new long[]{5, 6, 7}, remote.getQueue());
        assertEquals(7, MusicUtils.getCurrentAudioId());
        assertEquals(2, remote.getRepeatMode());
        assertEquals(1500, remote.getPlaybackPosition());
        assertFalse(remote.isPlaying());
    }

    /** Waits for what the service handed to the serial background executor. */
    static void backgroundDone() throws Exception {
        // Queues a no-op behind everything already on the serial executor; get() returns only
        // after all earlier tasks have finished, because that executor runs tasks one at a time in
        // order.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
    }

    static List<Long> songs(List<HistoryEntity> rows) {
        List<Long> ids = new ArrayList<>();
        for (HistoryEntity row : rows) ids.add(row.songId);
        return ids;
    }

    @Test
    public void playedSongsGoIntoTheListeningHistory() throws Exception {
        // Lets background work from service creation finish before AppDatabase.instance is
        // replaced.
        backgroundDone();
        // allowMainThreadQueries lets the test query the DAO on its own thread.
        AppDatabase.instance = Room.inMemoryDatabaseBuilder(ctx, AppDatabase.class).allowMainThreadQueries().build();
        try {
            // Plays 1, 4, 1, 4, 1 and then {2, 3}, waiting for background writes and advancing the
            // main looper clock by 10 ms after each play.
            for (long[] list : new long[][]{{1}, {4}, {1}, {4}, {1}, {2, 3}}) {
                MusicUtils.playAll(ctx, list, 0);
                backgroundDone();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            // Ending track 2 moves on to track 3, which is recorded too.
            trackEnds();
            backgroundDone();
            PlaybackDao history = AppDatabase.instance.playbackDao();
            // Newest first: 3, 2, then 1 before 4 because track 1 played last; track 1, played
            // three times, leads the most-played list.
            assertEquals(Arrays.asList(3L, 2L, 1L, 4L), songs(history.getRecentHistory(200)));
            assertEquals(1, history.getMostPlayedHistory(200).get(0).songId);
            assertEquals(3, history.getMostPlayedHistory(200).get(0).playCounter);
            assertEquals(Arrays.asList(1L), songs(history.getSuggestedHistory(200)));
        } finally {
            // Closes and clears the static instance so later tests do not use this in-memory
            // database.
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
    }

    @Test
    public void eventsReachEventBusSubscribers() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            MusicUtils.playAll(ctx, new long[]{1}, 0);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertTrue(events.got.contains("com.android.music.queuechanged"));
        assertTrue(events.got.contains("com.android.music.metachanged_aby"));
        assertTrue(events.got.contains("com.android.music.playstatechanged_aby"));
    }

    @Test
    public void aSessionOnTheStandInDevicePlaysTheSongThereFromTheCastServer() throws Exception {
        // A path with a space and a plus sign checks the server URL: port 8090, the directory
        // encoded as one segment with %2F for slashes, and the name with + for the space and %2B
        // for the plus.
        svc.openFile("/sdcard/Music/a b+c.mp3");
        remote.play();
        SessionManager sessions = CastContext.getSharedInstance(ctx).getSessionManager();
        sessions.selectStandInDevice();
        RemoteMediaClient device = sessions.getCurrentCastSession().getRemoteMediaClient();
        assertEquals("http://" + CastServer.hostAddress + ":8090/%2Fsdcard%2FMusic/a+b%2Bc.mp3", device.getMediaInfo().getContentId());
        assertTrue(svc.castMediaLoaded);
        assertTrue(device.isPlaying());
        // While the cast session is active the device plays and the local player stays stopped.
        assertFalse(svc.player.isPlaying());

        remote.seek(1500);
        remote.pause();
        // Seek and pause are passed on to the device.
        assertEquals(1500, device.getApproximateStreamPosition());
        assertFalse(device.isPlaying());
        remote.play();
        assertTrue(device.isPlaying());
        assertFalse(svc.player.isPlaying());

        // The audio table gives track n the path "_ n".
        MusicUtils.playAll(ctx, new long[]{1, 2}, 0);
        remote.skipToNext(remote.isPlaying()); // the player screen's Next
        // Track 2's path "_ 2" is relative, so the expected URL uses its encoded absolute parent
        // directory and then "_+2"; the new track starts at position 0 on the device.
        assertEquals("http://" + CastServer.hostAddress + ":8090/"
                + URLEncoder.encode(new File("_ 2").getAbsoluteFile().getParent(), "utf-8") + "/_+2", device.getMediaInfo().getContentId());
        assertEquals(0, device.getApproximateStreamPosition());
        assertTrue(device.isPlaying());
        assertFalse(svc.player.isPlaying());
    }
}
