/*
 * Opens CheriyaPlayer from an ACTION_VIEW intent on an empty audio file whose duration is
 * registered with ShadowMediaPlayer. The tests check that it plays and that its seek bar spans the
 * track. They also check that OpenLibraryClickListener passes the current audio id to the playback
 * service's openQueue, starts MainActivity and finishes the player.
 */
package com.pelnotra.player.mp3player.white.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.mediautil.MusicUtils;
import app.playback.ui.OpenLibraryClickListener;
import app.testing.FakeService;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CheriyaPlayerTest {

    /** Opens CheriyaPlayer on a VIEW intent for an audio file the test writes (5 s long). */
    CheriyaPlayer open() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        // The file is left empty because ShadowMediaPlayer takes the duration from the registered
        // media info, not from the bytes.
        new FileOutputStream(f).close();
        Uri uri = Uri.fromFile(f);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/*");
        CheriyaPlayer p = Robolectric.buildActivity(CheriyaPlayer.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    @Test
    public void viewIntentPlaysTheAudioFile() throws Exception {
        CheriyaPlayer p = open();
        assertTrue(p.mediaPlayer.isPlaying());
        assertEquals(5000, p.seekBar.getMax());
    }

    @Test
    public void playInAppQueuesTheSongAndOpensTheMainScreen() throws Exception {
        CheriyaPlayer p = open();
        final List<Object> queued = new ArrayList<>();
        // Both the activity's field and the static MusicUtils.service get a service whose handler
        // keeps the first argument of each openQueue call and answers null to every call.
        p.service = MusicUtils.service = FakeService.of((method, args) -> {
            if (method.getName().equals("openQueue")) queued.add(args[0]);
            return null;
        });
        p.currentAudioId = 42;
        new OpenLibraryClickListener(p).onClick(null);
        // Clears the static service so later tests do not reach this handler.
        MusicUtils.service = null;
        // The listener queues a one-element array that holds currentAudioId.
        assertArrayEquals(new long[]{42}, (long[]) queued.get(0));
        assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }
}
