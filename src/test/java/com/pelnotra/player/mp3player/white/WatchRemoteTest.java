/*
 * Runs the watch screen (MainActivity), the phone side (vearser) and the playback service together
 * in one Robolectric process. setUp installs the fake audio table, makes every media source report
 * 60000 ms, creates the player and hands its binder to MusicUtils. It also swaps the AsyncTask
 * executor for a paused one, so the watch's sends wait in sendTasks until deliver runs them and
 * then drains the main looper. The tests check that watch actions reach the phone and that
 * phone-side track changes reach the watch.
 */
package com.pelnotra.player.mp3player.white;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.mediautil.MusicUtils;

/** The watch (MainActivity) and the phone (vearser) in one process, over the wearable stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchRemoteTest {
    /**
     * The application context passed to the static MusicUtils calls.
     */
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Collects AsyncTask work; nothing in it runs until runAll is called in deliver.
     */
    final PausedExecutorService sendTasks = new PausedExecutorService();
    ServiceController<MediaPlaybackService> player;
    ServiceController<vearser> phone;
    ActivityController<MainActivity> watchScreen;
    MainActivity watch;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaPlaybackServiceTest.AudioProvider.class, "media");
        // Every source reports a length of 60000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        player = Robolectric.buildService(MediaPlaybackService.class).create();
        // AsyncTasks executed from here on are queued in sendTasks instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(sendTasks);
        // Handing the binder to the wrapper's callback points the static MusicUtils calls at this
        // player.
        new MusicUtils.ServiceConnectionWrapper(null).onServiceConnected(null, player.get().onBind(new Intent()));
        phone = Robolectric.buildService(vearser.class).create();
        watchScreen = Robolectric.buildActivity(MainActivity.class).setup();
        watch = watchScreen.get();
    }

    @After
    public void tearDown() {
        // Tear-down runs in the reverse order of setup, and the activity goes through pause and
        // stop before destroy.
        watchScreen.pause().stop().destroy();
        phone.destroy();
        player.destroy();
    }

    /** Runs the watch's queued sends, then the phone's answers on the main thread. */
    void deliver() {
        // Sends must run first, because the phone's answers they produce are posted to the main
        // looper that is idled next.
        sendTasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void volumeUpOnTheWatchRaisesThePhonesMusicVolume() {
        AudioManager audio = (AudioManager) phone.get().getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 show no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        watch.findViewById(R.id.btn_vol_up).performClick();
        deliver();
        // One press raises the volume from 5 to 6.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void seekFromTheWatchMovesThePlayer() throws Exception {
        MusicUtils.playAll(ctx, new long[]{1, 2, 3}, 0);
        // The player ends at 30000, half of the 60000 ms track, so a value of 500 here stands for
        // the midpoint.
        watch.sendSeekRequest(500);
        deliver();
        assertEquals(30000, MusicUtils.service.getPlaybackPosition());
    }

    @Test
    public void trackChangeOnThePhoneReachesTheWatchTitle() {
        // Drains whatever the watch queued during setup before the track changes.
        deliver();
        MusicUtils.playAll(ctx, new long[]{1, 2, 3}, 1);
        // Only the main looper is idled, so the new title reaches the watch without running any
        // queued sends.
        shadowOf(Looper.getMainLooper()).idle();
        // Queue index 1 is audio id 2, whose title in the fake table is "t 2".
        assertEquals("t 2", ((TextView) watch.findViewById(R.id.txt_title)).getText().toString());
    }
}
