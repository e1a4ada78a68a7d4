/*
 * Runs the library tabs against a fake MediaStore served from an in-memory SQLite table of four
 * songs. Each test shows one fragment in a bare host activity, or the whole MainActivity, and
 * idles the main looper. It then checks the song ids in the tab's adapter or the queue a real
 * MediaPlaybackService ends up with. Static fields on MusicUtils, Host and AppDatabase carry state
 * between the test and the code under test.
 */
package app.albums.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.room.Room;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;
import com.pelnotra.player.mp3player.white.db.AppDatabase;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import app.mediautil.MusicUtils;
import app.playlist.entity.AudioBookEntity;
import app.testing.QueryProvider;

@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    /** MediaStore over SQLite: the audio table "media", with albums and artists grouped from it. */
    public static class Media extends QueryProvider {
        static SQLiteDatabase db;

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(uri.getPathSegments().get(2));
            if (uri.getPathSegments().size() > 3) qb.appendWhere("_id=" + uri.getLastPathSegment());
            return qb.query(db, cols, sel, args, null, null, sort);
        }
    }

    public static class Host extends AppCompatActivity {
        /**
         * Static because Robolectric builds the activity from its class; show() sets it first.
         */
        static Fragment page;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the AppCompat theme is in place when the activity and
            // the page's views are created.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        }
    }

    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media(_id INTEGER PRIMARY KEY, title, artist, artist_id INTEGER, album, album_id INTEGER,"
                + " duration INTEGER, _data, is_music INTEGER DEFAULT 1, date_added INTEGER, year INTEGER, composer, track INTEGER)");
        // Albums are grouped from the songs: X (id 10) and Y (id 20), with two songs each.
        db.execSQL("CREATE VIEW albums AS SELECT album_id _id, album, artist, count(*) numsongs FROM media GROUP BY album_id");
        // Durations are 200, 30, 150 and 45 seconds; song 4 sits in /m/skip, which one test
        // excludes.
        db.execSQL("INSERT INTO media(_id, title, artist, artist_id, album, album_id, duration, _data) VALUES"
                + "(1,'Dawn','A',1,'X',10,200000,'/m/a/1.mp3'), (2,'Blue','A',1,'X',10,30000,'/m/a/2.mp3'),"
                + "(3,'Cold','B',2,'Y',20,150000,'/m/b/3.mp3'), (4,'Echo','B',2,'Y',20,45000,'/m/skip/4.mp3')");
        Media.db = db;
        Robolectric.setupContentProvider(Media.class, "media");
        // AsyncTask work runs inline instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MusicUtils.prefs = null;
    }

    @After
    public void tearDown() {
        // The bound service is static in MusicUtils, so it is dropped here to keep it from
        // reaching later tests.
        MusicUtils.service = null;
    }

    static <T extends Fragment> T show(T page) {
        Host.page = page;
        Robolectric.buildActivity(Host.class).setup();
        idle();
        return page;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songsTabListsEverySongInTheSortPickedFromItsMenu() {
        SongsFragment f = show(new SongsFragment());
        // Default order is by title: Blue 2, Cold 3, Dawn 1, Echo 4.
        assertArrayEquals(new long[]{2, 3, 1, 4}, MusicUtils.getIdsFromCursor(f.adapter.cursor));

        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_duration));
        idle();
        // By duration, shortest first: 30 s (2), 45 s (4), 150 s (3), 200 s (1).
        assertArrayEquals(new long[]{2, 4, 3, 1}, MusicUtils.getIdsFromCursor(f.adapter.cursor));
    }

    @Test
    public void miniTracksTabListsOnlySongsShorterThanAMinute() {
        ShortTracksFragment f = show(new ShortTracksFragment());
        // Only songs 2 (30 s) and 4 (45 s) are under 60 s.
        assertArrayEquals(new long[]{2, 4}, MusicUtils.getIdsFromCursor(f.adapter.cursor));
    }

    @Test
    public void genresTabListsEachGenreOnceAfterASongIsDeleted() {
        Media.db.execSQL("CREATE TABLE genres(_id INTEGER PRIMARY KEY, name)");
        Media.db.execSQL("INSERT INTO genres VALUES (1,'Jazz'), (2,'Rock')");
        GenreFragment f = show(new GenreFragment());
        // Triggers the reload that follows a deletion; the two genres must still appear once each
        // rather than be appended again.
        f.onMessageEvent("filedel");
        idle();
        assertEquals(2, f.items.size());
    }

    @Test
    public void anExcludedFolderLeavesTheSongLists() {
        MusicUtils.toggleExcludedDir(ctx, "/m/skip");
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(ctx.getString(R.string.key_excld_sec), 40).commit();
        SongsFragment f = show(new SongsFragment());
        // Song 4 goes with its folder and, with 40 stored, song 2 at 30 s also goes; 3 and 1
        // remain in title order.
        assertArrayEquals(new long[]{3, 1}, MusicUtils.getIdsFromCursor(f.adapter.cursor));
        // The folder lookup filters the same way, leaving only 1 from /m/a and 3 from /m/b.
        assertArrayEquals(new long[]{1, 3}, MusicUtils.getSongIdsForDirs(ctx, new String[]{"/m/a", "/m/b"}));
    }

    @Test
    public void tappingAnAlbumOpensItsSongs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AlbumFragment albums = null;
        for (Fragment f : a.getSupportFragmentManager().findFragmentByTag("frMain").getChildFragmentManager().getFragments())
            if (f instanceof AlbumFragment) albums = (AlbumFragment) f;
        // Child 1 is the second album, Y, whose songs are 3 and 4.
        albums.recyclerView.getChildAt(1).performClick();
        idle();
        DetailsFragment details = (DetailsFragment) a.getSupportFragmentManager().findFragmentByTag("frSub");
        assertArrayEquals(new long[]{3, 4}, MusicUtils.getIdsFromCursor(details.adapter.cursor));
    }

    @Test
    public void selectedSongsGoNextOrToTheEndOfTheServiceQueue() throws Exception {
        // Every source reports a 60 s duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlaybackService svc = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Hands the service's binder to MusicUtils as a real connection would; tearDown clears it
        // again.
        new MusicUtils.ServiceConnectionWrapper(null).onServiceConnected(null, svc.onBind(new Intent()));
        // The queue starts as [1, 4], playing from position 0.
        MusicUtils.playAll(ctx, new long[]{1, 4}, 0);
        SongsFragment f = show(new SongsFragment());

        // Rows are in title order 2, 3, 1, 4: a long press starts selection with song 2 and a tap
        // adds song 3.
        f.recyclerView.getChildAt(0).performLongClick();
        f.recyclerView.getChildAt(1).performClick();
        // Play next puts 2 and 3 after the current song, giving [1, 2, 3, 4], and closes the
        // action mode.
        f.actionCallback.onActionItemClicked(f.actionMode, new RoboMenuItem(R.id.action_playnextc));
        assertNull(f.actionMode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        f.recyclerView.getChildAt(0).performLongClick();
        // Song 2 alone is selected again and added to the end, giving [1, 2, 3, 4, 2].
        f.actionCallback.onActionItemClicked(f.actionMode, new RoboMenuItem(R.id.action_addtoqueue));

        assertArrayEquals(new long[]{1, 2, 3, 4, 2}, MusicUtils.service.getQueue());
    }

    @Test
    public void selectedBookmarksPlayTheirSongs() throws Exception {
        // An in-memory database replaces the app's singleton so AudiobookFragment sees this
        // bookmark.
        AppDatabase.instance = Room.inMemoryDatabaseBuilder(ctx, AppDatabase.class).allowMainThreadQueries().build();
        AppDatabase.instance.playbackDao().insertAudioBooks(new AudioBookEntity(3, 20, "Cold", 0, 1, 150000));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlaybackService svc = Robolectric.buildService(MediaPlaybackService.class).create().get();
        new MusicUtils.ServiceConnectionWrapper(null).onServiceConnected(null, svc.onBind(new Intent()));
        AudiobookFragment f = show(new AudiobookFragment());

        f.recyclerView.getChildAt(0).performLongClick();
        f.actionCallback.onActionItemClicked(f.actionMode, new RoboMenuItem(R.id.action_play));
        idle();
        // Closed and cleared before asserting, so a failing assertion does not leave this database
        // in the singleton.
        AppDatabase.instance.close();
        AppDatabase.instance = null;
        // Playing the selected bookmark queues its song, id 3.
        assertArrayEquals(new long[]{3}, MusicUtils.service.getQueue());
    }
}
