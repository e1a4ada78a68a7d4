/*
 * Tests the video album screens against FakeVideoStore, which is registered as the "media"
 * provider before each test. The tests cover grouping videos by folder and deleting a video
 * through its confirm dialog. They also cover a tapped video, which either casts its folder as a
 * queue or starts the local player, and a list that empties after its last row is deleted. Several
 * tests run AsyncTasks inline and idle the main looper so that loading ends before the asserts.
 * showBucket opens folder 7 in a MainActivity and clears earlier started activities, so later
 * checks see only what the tap launched.
 */
package app.video.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;
import com.pelnotra.player.mp3player.white.activity.fayalaccessvideo;

import app.cast.CastServer;
import app.cast.session.CastSessionHelper;
import app.mediautil.MediaUtils;
import c.music.app.player.core.cast.manager.CastManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoAlbumFragmentTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MediaStore.Video.Media.EXTERNAL_CONTENT_URI lies under the "media" authority, so video
        // queries reach the fake.
        Robolectric.setupContentProvider(FakeVideoStore.class, "media");
    }

    @Test
    public void bucketsGroupVideosByFolderWithCountsAndNewMark() {
        // date_added is in seconds, so now is in seconds too. One Movies video is 60 s old and the
        // other two are 10 days old.
        long now = System.currentTimeMillis() / 1000;
        FakeVideoStore.addVideo(app, 7, "Movies", "/m/a.mp4", now - 10 * 86400);
        FakeVideoStore.addVideo(app, 7, "Movies", "/m/b.mp4", now - 60);
        FakeVideoStore.addVideo(app, 9, "Clips", "/c/c.mp4", now - 10 * 86400);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoAlbumFragment f = new VideoAlbumFragment();
        activity.getSupportFragmentManager().beginTransaction().add(f, "v").commitNow();

        // Sorting by folder name without regard to case puts Clips before Movies.
        Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " COLLATE NOCASE ");
        // queryBuckets must fold the rows into one item per bucket, giving Clips with 1 video and
        // Movies with 2.
        ArrayList<MediaItem> items = f.queryBuckets(c);

        assertEquals(2, items.size());
        BucketItem clips = (BucketItem) items.get(0), movies = (BucketItem) items.get(1);
        assertEquals("Clips", clips.label);
        assertEquals(1, clips.count);
        // Clips's only video is 10 days old, so it is not recent. Movies holds the 60 s old video,
        // so it is marked recent.
        assertFalse(clips.recent);
        // rowId holds the bucket id, 7.
        assertEquals(7, movies.rowId);
        assertEquals(2, movies.count);
        assertTrue(movies.recent);
    }

    @Test
    public void deletingAVideoRemovesItsFileAndRow() throws Exception {
        // MediaUtils keeps the storage root of the sandbox that first loaded it.
        File f = new File(MediaUtils.storageRoot, "gone.mp4");
        // The parent folders are made first so that createNewFile can succeed.
        f.getParentFile().mkdirs();
        f.createNewFile();
        FakeVideoStore.addVideo(app, 7, "Movies", f.getPath(), 0);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getPath());
        // The activity receives the path list under "paths" and the operation code 502 under
        // "oprtn"; the confirm dialog it shows is checked below.
        Intent i = new Intent(app, fayalaccessvideo.class).putStringArrayListExtra("paths", paths).putExtra("oprtn", 502);
        Robolectric.buildActivity(fayalaccessvideo.class, i).setup();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message lists each file numbered from 1, here "1.gone.mp4".
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("1.gone.mp4"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the delete posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(f.exists());
        Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Both the file and its row in the store must be gone.
        assertEquals(0, c.getCount());
    }

    VideoDetailFragment showBucket(MainActivity m) {
        VideoDetailFragment videos = new VideoDetailFragment();
        Bundle args = new Bundle();
        // The bucket id is passed as the string "7" under "bucketname".
        args.putString("bucketname", "7");
        videos.setArguments(args);
        m.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, videos).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing started activities here leaves only those the tap starts for the later checks.
        shadowOf(m).clearNextStartedActivities();
        return videos;
    }

    @Test
    public void aVideoTappedWhileConnectedIsQueuedOnTheCastDeviceWithTheOthersOfItsFolder() throws Exception {
        File dir = new File(app.getFilesDir(), "Movies");
        dir.mkdirs();
        File a = new File(dir, "a.mp4"), b = new File(dir, "b c.mp4");
        a.createNewFile();
        b.createNewFile();
        // Dates 2 and 1 are expected to put a.mp4 first and b c.mp4 second in the list.
        FakeVideoStore.addVideo(app, 7, "Movies", a.getPath(), 2);
        FakeVideoStore.addVideo(app, 7, "Movies", b.getPath(), 1);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No Play services here, so the screen took NoOpCastManager: Cast is set up as onCreate does with them.
        m.castManager = new CastManager(m).initialize();
        m.castSessionHelper = new CastSessionHelper();
        m.castManager.addSessionListener(m.castSessionHelper);
        SessionManager sessions = m.castManager.castContext.getSessionManager();
        // With a device selected there is a current cast session for the tap to use.
        sessions.selectStandInDevice();

        VideoDetailFragment videos = showBucket(m);
        // Child 1 is the second row, b c.mp4.
        videos.recyclerView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RemoteMediaClient device = sessions.getCurrentCastSession().getRemoteMediaClient();
        List<MediaQueueItem> queue = device.getQueueItems();
        // Each queue URL is the host address, port 8090, the URL-encoded folder path and then the
        // file name. URLEncoder turns the space in "b c.mp4" into +.
        String server = "http://" + CastServer.hostAddress + ":8090/" + URLEncoder.encode(dir.getPath(), "utf-8") + "/";
        assertEquals(2, queue.size());
        assertEquals(server + "a.mp4", queue.get(0).getMedia().getContentId());
        assertEquals(server + "b+c.mp4", queue.get(1).getMedia().getContentId());
        // The whole folder is queued, but the media that plays is the tapped file.
        assertEquals(server + "b+c.mp4", device.getMediaInfo().getContentId());
        // No local player activity is started while casting.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void aTappedVideoPlaysItselfWhenAnEarlierRowsFileIsMissing() throws Exception {
        File dir = new File(app.getFilesDir(), "Movies");
        dir.mkdirs();
        File b = new File(dir, "b.mp4"), c = new File(dir, "c.mp4");
        b.createNewFile();
        c.createNewFile();
        // gone.mp4 has a row but no file and the newest date, so it is row 0 and b.mp4 is row 1.
        FakeVideoStore.addVideo(app, 7, "Movies", new File(dir, "gone.mp4").getPath(), 3);
        FakeVideoStore.addVideo(app, 7, "Movies", b.getPath(), 2);
        FakeVideoStore.addVideo(app, 7, "Movies", c.getPath(), 1);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();

        showBucket(m).recyclerView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent player = shadowOf(m).getNextStartedActivity();
        // The missing file is left out of the list given to the player, so b.mp4 is position 0
        // there, not 1.
        assertEquals(0, player.getIntExtra("currentpos", -1));
        assertEquals(b.getPath(), MyApplication.instance.videoPaths.get(0));
    }

    @Test
    public void theListEmptiesWhenTheLastVideoOfTheFolderIsDeleted() throws Exception {
        FakeVideoStore.addVideo(app, 7, "Movies", "/m/a.mp4", 1);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoDetailFragment videos = showBucket(m);
        assertEquals(1, videos.videoAdapter.getItemCount());

        // Deletes every row in the store and then posts the "filedel" event, which the fragment is
        // expected to reload on.
        app.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        EventBus.getDefault().post("filedel");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, videos.videoAdapter.getItemCount());
    }
}
