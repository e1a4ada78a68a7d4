package com.pelnotra.player.mp3player.white.vidplyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelnotra.player.mp3player.white.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import app.permission.dialog.VideoPlaybackHelper;
import app.subtitle.download.PlaybackSpeedDialog;
import app.subtitle.download.SubtitleDelayDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    Application app;
    ArrayList<String> paths;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File dir = app.getCacheDir();
        paths = new ArrayList<>();
        for (String n : Arrays.asList("a.mp4", "b.mp4", "c.mp4")) {
            String p = new File(dir, n).getPath();
            paths.add(p);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    ActivityController<VideoActivity> start(int pos) {
        MyApplication.instance.videoPaths = paths;
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class,
                new Intent(app, VideoActivity.class).putExtra("currentpos", pos)).setup();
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
        c.pause().stop().destroy();
        assertEquals(4000, c.get().prefs.getLong(paths.get(0) + "prog", 0));

        VideoActivity again = start(0).get();
        assertEquals(4000, again.videoView.getCurrentPosition());
    }

    @Test
    public void subtitleDelayAndSpeedReachThePlayer() throws Exception {
        String srt = paths.get(0).replace(".mp4", ".srt");
        try (FileWriter w = new FileWriter(srt)) {
            w.write("1\n00:00:01,000 --> 00:00:01,500\nHello\n\n");
        }
        VideoActivity a = start(0).get();
        SubtitleDelayDialog delay = new SubtitleDelayDialog();
        delay.videoActivity = a;
        SubtitleDelayDialog.adjustDelay(delay, 1f);
        assertEquals(500, a.getSubtitleDelay());
        assertEquals("Hello", a.subtitleController.textAt(1600));

        PlaybackSpeedDialog speed = new PlaybackSpeedDialog();
        speed.videoActivity = a;
        PlaybackSpeedDialog.adjustSpeed(speed, 0.05f);
        assertEquals(1.05f, a.videoView.speed, 0.001f);
    }
}
