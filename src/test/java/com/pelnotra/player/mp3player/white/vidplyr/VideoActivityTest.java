/*
 * Drives the video player activity under Robolectric over three paths whose playback the shadow
 * media player fakes. It tests opening by index, skipping, resumed positions, subtitle delay and
 * speed, the queue, a subtitle download from a local server, audio ducking and release of the seek
 * preview. setUp registers the media, and start() hands the paths over and builds the activity
 * through resume. After each action the main looper is idled so posted work runs before the
 * assertions.
 */
package com.pelnotra.player.mp3player.white.vidplyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import app.permission.dialog.VideoPlaybackHelper;
import app.subtitle.download.PlaybackSpeedDialog;
import app.subtitle.download.SubtitleDelayDialog;
import app.subtitle.download.SubtitleDownloadDialog;
import app.video.queue2.VideoQueueFragment;
import app.video.thumb.ThumbnailLoader;
import audio.ItemClickSupport;
import subtitleserver.SubtitleServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    Application app;
    /**
     * Paths in the cache directory; setUp never writes these files, so a test that needs a real
     * file creates it.
     */
    ArrayList<String> paths;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File dir = app.getCacheDir();
        paths = new ArrayList<>();
        for (String n : Arrays.asList("a.mp4", "b.mp4", "c.mp4")) {
            String p = new File(dir, n).getPath();
            paths.add(p);
            // Each path gets a 60000 ms duration and zero preparation delay, so the shadow player
            // prepares without waiting.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    ActivityController<VideoActivity> start(int pos) {
        // The activity receives only an index through the intent; the list itself goes through the
        // application instance, as the first test shows play() doing.
        MyApplication.instance.videoPaths = paths;
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class,
                new Intent(app, VideoActivity.class).putExtra("currentpos", pos)).setup();
        // Runs the main-looper tasks posted during setup so that playback has started before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void tapOpensThePlayerOnThatFileAtThatIndex() {
        VideoPlaybackHelper.play(app, paths, 1);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("currentpos", -1));
        assertEquals(paths, MyApplication.instance.videoPaths);
    }

    @Test
    public void playsThePathAtCurrentposAndNextMovesOn() {
        VideoActivity a = start(1).get();
        assertEquals(paths.get(1), a.currentPath);
        assertTrue(a.videoView.isPlayingNow());
        // Moves one file forward, from index 1 to 2; the idle lets the next file start before the
        // checks.
        a.skip(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.currentIndex);
        assertEquals(paths.get(2), a.currentPath);
        assertTrue(a.videoView.isPlayingNow());
    }

    @Test
    public void positionSavedOnLeavingIsResumed() {
        ActivityController<VideoActivity> c = start(0);
        c.get().videoView.seekToPosition(4000);
        shadowOf(Looper.getMainLooper()).idle();
        // By the time the activity is destroyed, the position must be stored in its preferences
        // under the path plus "prog", here 4000 ms for the first path.
        c.pause().stop().destroy();
        assertEquals(4000, c.get().prefs.getLong(paths.get(0) + "prog", 0));

        VideoActivity again = start(0).get();
        assertEquals(4000, again.videoView.getCurrentPosition());
    }

    @Test
    public void subtitleDelayAndSpeedReachThePlayer() throws Exception {
        String srt = paths.get(0).replace(".mp4", ".srt");
        // A subtitle beside the video with the same base name, holding one cue from 1000 to 1500
        // ms.
        try (FileWriter w = new FileWriter(srt)) {
            w.write("1\n00:00:01,000 --> 00:00:01,500\nHello\n\n");
        }
        VideoActivity a = start(0).get();
        SubtitleDelayDialog delay = new SubtitleDelayDialog();
        delay.videoActivity = a;
        // One step of 1f gives a 500 ms delay, so the cue now spans 1500 to 2000 ms and 1600 shows
        // Hello; without the delay, 1600 would lie past the cue's end.
        SubtitleDelayDialog.adjustDelay(delay, 1f);
        assertEquals(500, a.getSubtitleDelay());
        assertEquals("Hello", a.subtitleController.textAt(1600));

        PlaybackSpeedDialog speed = new PlaybackSpeedDialog();
        speed.videoActivity = a;
        PlaybackSpeedDialog.adjustSpeed(speed, 0.05f);
        assertEquals(1.05f, a.videoView.speed, 0.001f);
    }

    @Test
    public void queuePickKeepsEachVideosOwnPosition() {
        VideoActivity a = start(0).get();
        a.videoView.seekToPosition(4000);
        shadowOf(Looper.getMainLooper()).idle();
        a.showQueue();
        a.getSupportFragmentManager().executePendingTransactions();
        VideoQueueFragment q = (VideoQueueFragment) a.getSupportFragmentManager().findFragmentByTag("vidqueue");
        RecyclerView rv = q.getView().findViewById(R.id.recycler_view_ordr);
        ItemClickSupport.get(rv).clickListener.onItemClick(rv, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paths.get(1), a.currentPath);
        // Switching away must save the first video's position (4000 ms, with 100 ms slack) and
        // start the picked one near 0 rather than carrying the old position over.
        assertEquals(4000, a.prefs.getLong(paths.get(0) + "prog", 0), 100);
        assertEquals(0, a.videoView.getCurrentPosition(), 100);
    }

    @Test
    public void subtitleDownloadedFromTheMenuIsShown() throws Exception {
        // The stand-in server finds the subtitle by the hash of the video lying beside it.
        File dir = app.getCacheDir();
        FileUtils.writeByteArrayToFile(new File(paths.get(0)), new byte[70000]);
        FileUtils.writeStringToFile(new File(dir, "a.eng.srt"), "1\n00:00:00,000 --> 00:00:09,000\nHello\n", "UTF-8");
        SubtitleServer server = new SubtitleServer(dir, "127.0.0.1", 0);
        server.start();
        try {
            // The download dialog reads its server address from this default preference, so it is
            // written before the activity starts; commit writes it synchronously.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(SubtitleDownloadDialog.PREF_SERVER_URL, server.getUrl()).commit();
            // AsyncTask work then runs inline on the posting thread, so the search and download
            // finish within the looper idles that follow.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            VideoActivity a = start(0).get();
            a.showMenu(a.controller.bar);
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // Menu item 3 must open the download dialog, which is then found by the tag "subdown".
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(3));
            shadowOf(Looper.getMainLooper()).idle();
            SubtitleDownloadDialog d = (SubtitleDownloadDialog) a.getSupportFragmentManager().findFragmentByTag("subdown");
            d.getView().findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView rv = d.getView().findViewById(R.id.rv);
            ItemClickSupport.get(rv).clickListener.onItemClick(rv, 0, null);
            shadowOf(Looper.getMainLooper()).idle();

            // The download lands under subtitle/ in external storage, named as the video file plus
            // .srt.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "subtitle/a.mp4.srt").exists());
            // The cue covers 0 to 9000 ms, so at the starting position a refresh shows Hello.
            a.controller.refresh();
            assertEquals("Hello", a.subtitleView.getText().toString());
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void aDuckableFocusLossLowersTheVolumeUntilFocusComesBack() {
        VideoActivity a = start(0).get();
        ShadowMediaPlayer player = shadowOf(a.videoView.mediaPlayer.player);
        // Both changes go through the focus listener the video view holds.
        a.videoView.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.36f, player.getLeftVolume(), 0.001f);
        a.videoView.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, player.getLeftVolume(), 0f);
    }

    @Test
    public void endingASeekDragReleasesThePreviewRetrieverOnlyOnceItsWorkerHasStopped() throws Exception {
        VideoActivity a = start(0).get();
        SeekBar bar = a.controller.seekBar;
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        ThumbnailLoader loader = a.thumbnailLoader;
        // One 10 s deadline covers both waits; the preview worker is a real thread, so the test
        // polls in real time instead of idling the looper.
        long end = System.currentTimeMillis() + 10000;
        while (loader.retriever == null && System.currentTimeMillis() < end) Thread.sleep(5);
        drag.onStopTrackingTouch(bar);
        while (loader.retriever != null && System.currentTimeMillis() < end) Thread.sleep(5);
        assertNull(loader.retriever);
        assertFalse(loader.worker.isAlive());
    }
}
