package com.pelnotra.player.mp3player.white.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.model.AlbumInfo;
import app.model.ArtistInfo;
import app.model.SongInfo;
import app.testing.QueryProvider;
import app.ui.adapter.TrackPopupMenuListener;

/**
 * Tests searching and play-from-search against Media, a provider that serves in-memory SQLite
 * tables so that selections really filter rows. setUp registers it, loads MediaUtils on the main
 * thread, creates the playback service with 60000 ms sources and binds it through MusicUtils. type
 * enters a query in the toolbar's SearchView, waits for searchTask to clear and maps the adapter
 * items to strings. The tests check the grouped results, the empty result, artist-focused and
 * empty voice searches, and queueing every song shown from a song's popup menu.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity_searchTest {

    /** MediaStore's audio, album and artist tables as SQLite tables, so selections really filter. */
    public static class Media extends QueryProvider {
        /**
         * A separate in-memory database for each provider instance, filled in onCreate.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            // The columns have no types, so values are stored as given; album_id ties Sunrise to
            // album 20 (Sundays) and Rain and Wind to album 10 (Dawn).
            db.execSQL("CREATE TABLE media (_id, title, artist, album, album_id, duration, is_music, _data)");
            db.execSQL("INSERT INTO media VALUES (1, 'Sunrise', 'Sunny', 'Sundays', 20, 60000, 1, '/m/1.mp3'),"
                    + " (2, 'Rain', 'Alpha', 'Dawn', 10, 60000, 1, '/m/2.mp3'), (3, 'Wind', 'Alpha', 'Dawn', 10, 60000, 1, '/m/3.mp3')");
            db.execSQL("CREATE TABLE albums (_id, album, artist)");
            db.execSQL("INSERT INTO albums VALUES (10, 'Dawn', 'Alpha'), (20, 'Sundays', 'Sunny')");
            db.execSQL("CREATE TABLE artists (_id, artist, number_of_albums, number_of_tracks)");
            // Counts agree with the media rows: Alpha has one album and two tracks, Sunny has one
            // album and one track.
            db.execSQL("INSERT INTO artists VALUES (1, 'Alpha', 1, 2), (2, 'Sunny', 1, 1)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            if (path.size() > 3)
                sel = "_id = " + Long.parseLong(path.get(3)) + (sel == null ? "" : " AND (" + sel + ")");
            // All columns are read and the requested ones copied below; sort is passed straight to
            // SQLite.
            Cursor rows = db.query(path.get(2), null, sel, args, null, null, sort);
            MatrixCursor c = new MatrixCursor(cols);
            while (rows.moveToNext()) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++)
                    row[i] = rows.getColumnIndex(cols[i]) < 0 ? null : rows.getString(rows.getColumnIndex(cols[i]));
                c.addRow(row);
            }
            // The SQLite cursor can be closed because the MatrixCursor holds copies.
            rows.close();
            return c;
        }

    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Media.class, "media");
        // MediaUtils makes Handlers as it loads, so it is loaded here on the main thread before the
        // service's start-up task touches it on a background one (as the app's screens do first).
        MediaUtils.getFavoriteKey(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlaybackService svc = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Hands the binder to MusicUtils, so MusicUtils.service is this service.
        new MusicUtils.ServiceConnectionWrapper(null).onServiceConnected(null, svc.onBind(new Intent()));
    }

    /** Types the text into the activity's SearchView and returns the rows shown once the search ends. */
    static List<String> type(Activity_search a, String text) throws Exception {
        // Runs pending main-thread work before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
        // Sleeping lets the background search run while each idle delivers its result; the wait is
        // capped at 500 × 10 ms = 5 s, after which the adapter is read as it stands.
        for (int i = 0; i < 500 && a.searchTask != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> shown = new ArrayList<>();
        // Header rows are plain strings; an item of any other unlisted type would throw
        // ClassCastException.
        for (Object o : a.adapter.items)
            shown.add(o instanceof SongInfo ? ((SongInfo) o).title : o instanceof AlbumInfo ? ((AlbumInfo) o).albumName
                    : o instanceof ArtistInfo ? ((ArtistInfo) o).artistName : (String) o);
        return shown;
    }

    static Intent search(String focus, String query) {
        // The action and extras of a voice search; a null focus means no specific type.
        return new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH")
                .putExtra("android.intent.extra.focus", focus).putExtra("query", query);
    }

    @Test
    public void aQueryListsMatchingSongsAlbumsAndArtistsUnderTheirHeaders() throws Exception {
        Activity_search a = Robolectric.buildActivity(Activity_search.class).setup().get();
        // "SUN" in upper case finds Sunrise, Sundays and Sunny, so matching ignores case, and each
        // hit is listed after its header.
        assertEquals(Arrays.asList(a.getString(R.string.songs), "Sunrise", a.getString(R.string.album), "Sundays",
                a.getString(R.string.artist), "Sunny"), type(a, "SUN"));
    }

    @Test
    public void aQueryMatchingNothingShowsTheNoSongsRow() throws Exception {
        Activity_search a = Robolectric.buildActivity(Activity_search.class).setup().get();
        // No table contains "zzz", so the only row is the nosongs string.
        assertEquals(Arrays.asList(a.getString(R.string.nosongs)), type(a, "zzz"));
    }

    @Test
    public void playFromSearchWithAnArtistFocusQueuesThatArtistsSongs() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lower-case "alpha" matches the artist Alpha, whose songs 2 and 3 are queued in id
        // order.
        a.onNewIntent(search("vnd.android.cursor.item/artist", "alpha"));
        assertArrayEquals(new long[]{2, 3}, MusicUtils.service.getQueue());
    }

    @Test
    public void playFromSearchWithAnEmptyQueryPlaysAllSongs() throws Exception {
        // An empty query with no focus queues all three songs.
        MusicUtils.onReceiveSearch(RuntimeEnvironment.getApplication(), search(null, ""));
        assertArrayEquals(new long[]{1, 2, 3}, MusicUtils.service.getQueue());
    }

    @Test
    public void addAllToQueueFromASongsMenuQueuesEverySongShown() throws Exception {
        // The screen binds the service itself, so its binding gets the service of setUp.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlaybackService.class), MusicUtils.service.asBinder());
        // Built after the binding is registered, so the screen's own bindService receives that
        // service.
        Activity_search a = Robolectric.buildActivity(Activity_search.class).setup().get();
        // Only the titles Rain and Wind contain "in"; no album or artist name does, so only the
        // songs header appears.
        assertEquals(Arrays.asList(a.getString(R.string.songs), "Rain", "Wind"), type(a, "in"));
        // Adapter position 1 is Rain, the row after the header; the toolbar serves only as the
        // popup's anchor.
        new TrackPopupMenuListener(a.adapter, 1).onClick(a.findViewById(R.id.toolbar));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly, as a tap on the add-all item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_addtoqueue_all));
        shadowOf(Looper.getMainLooper()).idle();
        // Both songs shown, 2 and 3, end up in the queue.
        assertArrayEquals(new long[]{2, 3}, MusicUtils.service.getQueue());
    }
}
