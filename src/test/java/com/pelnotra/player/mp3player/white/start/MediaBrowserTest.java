/*
 * Connects a MediaBrowserCompat client to MediaPlaybackService and checks the browse tree and
 * playback commands against a provider registered for the "media" authority. setUp creates three
 * empty track files, grants the storage permissions and holds back background AsyncTask work in a
 * list. It then binds the browse intent to the service's binder and connects. Tests call
 * loadLibrary to run the held tasks, subscribe to ids and read the children after draining the
 * main looper. They drive playback by calling the session callback directly.
 */
package com.pelnotra.player.mp3player.white.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A media-browser client, as a car or watch connects, against a fake media store. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {

    /**
     * Static because Robolectric creates the provider instance itself; setUp sets it to the test's
     * temporary folder before any query.
     */
    static File folder;

    /** The audio table: tracks 1 and 2 of album "A" by "X", track 3 of album "B" by "Y". */
    public static class LibraryProvider extends MediaPlaybackServiceTest.AudioProvider {
        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
            // Only the "media" table is answered here; other URIs go to AudioProvider, which
            // builds one row from the numeric last path segment.
            if (!uri.getLastPathSegment().equals("media")) return super.query(uri, cols, sel, args, sort);
            MatrixCursor c = new MatrixCursor(cols);
            for (long id = 1; id <= 3; id++) {
                // Values are in the order of the column names listed below; tracks 1 and 2 share
                // album A and artist X, album_id is id * 10, every track lasts 60000 ms and each
                // path points into the temporary folder.
                List<Object> values = Arrays.asList(id, "t " + id, id < 3 ? "A" : "B", id < 3 ? "X" : "Y", id * 10, 60000,
                        new File(folder, id + ".mp3").getPath());
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++)
                    row[i] = values.get(Arrays.asList("_id", "title", "album", "artist", "album_id", "duration", "_data").indexOf(cols[i]));
                c.addRow(row);
            }
            return c;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final Context ctx = RuntimeEnvironment.getApplication();
    final List<Runnable> tasks = new ArrayList<>();
    MediaPlaybackService svc;
    MediaBrowserCompat browser;

    @Before
    public void setUp() throws Exception {
        folder = tmp.getRoot();
        // Creates empty files at the same paths the provider returns.
        for (int id = 1; id <= 3; id++) new File(folder, id + ".mp3").createNewFile();
        // Grants both the older storage permission and the audio media permission, so whichever
        // one the service checks is held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_AUDIO");
        Robolectric.setupContentProvider(LibraryProvider.class, "media");
        // Every data source is 60000 ms long with no delay, so any track path can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The library loads only when the test runs the service's background tasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        svc = Robolectric.buildService(MediaPlaybackService.class).create().get();
        ComponentName name = new ComponentName(ctx, MediaPlaybackService.class);
        Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        // Links the component to the binder the service returns for a browse intent, so the
        // client's bind reaches the instance created above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(browse, name, svc.onBind(browse));
        browser = new MediaBrowserCompat(ctx, name, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // Draining the looper delivers the connection, so isConnected is true below.
        idle();
        assertTrue(browser.isConnected());
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void loadLibrary() {
        // Iterates over a copy, so tasks added while running cause no concurrent modification and
        // stay in the list; run tasks are not removed, so a second call would run them again.
        for (Runnable task : new ArrayList<>(tasks)) task.run();
        idle();
    }

    /** Subscribes to an id; the ids of its children, or null while no answer came. */
    List<String> subscribe(String parentId, List<String>[] got) {
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> children) {
                List<String> ids = new ArrayList<>();
                for (MediaBrowserCompat.MediaItem item : children)
                    ids.add((item.isPlayable() ? "play:" : "") + item.getMediaId());
                // Writes into the caller's array so an answer that arrives after this method
                // returns can still be seen by the test.
                got[0] = ids;
            }
        });
        idle();
        // Still null if no answer came while the looper was drained.
        return got[0];
    }

    /**
     * The session callback that the client's transport controls reach (Robolectric's framework
     * session hands a controller's commands to no one), after checking the client got its token.
     */
    MediaSessionCompat.Callback session() {
        assertEquals(svc.mediaSession.getSessionToken(), browser.getSessionToken());
        // Reaches the callback through the compat session's private field mImpl and its
        // getCallback method, so both names must stay as they are.
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(svc.mediaSession, "mImpl"), "getCallback");
    }

    @SuppressWarnings("unchecked")
    List<String> children(String parentId) {
        // Uses a new array for each call, so this result cannot be overwritten by an earlier
        // subscription's callback.
        return subscribe(parentId, new List[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clientBrowsesTheCatalogueAndPlaysASongFromItsAlbum() {
        List<String>[] root = new List[1];
        // The root gets no answer before the library loads; the answer lands in root[0] once
        // loadLibrary runs the held tasks.
        assertNull(subscribe(browser.getRoot(), root));
        loadLibrary();
        assertEquals(Arrays.asList("__BY_ALBUM__", "__BY_ARTIST__", "__BY_GENRE__", "__BY_FOLDER__", "__BY_PLAYLIST__"), root[0]);
        // Category children join the parent id and the name with "/": albums A and B.
        assertEquals(Arrays.asList("__BY_ALBUM__/A", "__BY_ALBUM__/B"), children("__BY_ALBUM__"));
        // Song ids join the parent id and the track id with "|": album A holds tracks 1 and 2.
        assertEquals(Arrays.asList("play:__BY_ALBUM__/A|1", "play:__BY_ALBUM__/A|2"), children("__BY_ALBUM__/A"));
        assertEquals(Arrays.asList("play:__BY_ARTIST__/Y|3"), children("__BY_ARTIST__/Y"));
        // An unknown category answers with an empty list, not with no answer.
        assertEquals(Arrays.asList(), children("__NOTHING__/A"));

        // Playing track 2 by its album id queues the whole album {1, 2} and starts at track 2.
        session().onPlayFromMediaId("__BY_ALBUM__/A|2", null);
        idle();
        assertArrayEquals(new long[]{1, 2}, svc.getCurrentQueue());
        assertEquals(2, svc.curId);
        assertTrue(svc.playing);
    }

    @Test
    public void playWithAnEmptyQueuePlaysTheFirstArtistsSongs() {
        loadLibrary();
        session().onPlay();
        idle();
        long[] queue = svc.getCurrentQueue();
        // Either artist group may come first, so both queues are accepted; the message shows the
        // actual queue.
        assertTrue(Arrays.toString(queue), Arrays.equals(new long[]{1, 2}, queue) || Arrays.equals(new long[]{3}, queue));
        assertTrue(svc.playing);
    }
}
