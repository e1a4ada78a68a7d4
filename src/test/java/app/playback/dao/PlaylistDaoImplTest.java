/*
 * Tests the playlist DAO together with the playlist detail adapter against an in-memory Room
 * database. Before each test that database goes into the shared AppDatabase.instance slot, and it
 * is closed after. Setup creates one playlist holding three songs with ids 10, 20 and 30 and loads
 * those rows into an adapter. The tests then drive the adapter or the DAO and read the stored
 * order back through PlaylistUtils.
 */
package app.playback.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.room.Room;

import app.playlist.PlaylistUtils;
import app.playlist.entity.AlbumEntry;
import app.playlist.entity.PlaylistEntry;
import app.ui.album.PlaylistDetailAdapter;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.db.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDaoImplTest {
    private Context context;
    private PlaylistDao dao;
    private long playlistId;
    private PlaylistDetailAdapter adapter;

    @Before
    public void fillPlaylist() {
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
        // allowMainThreadQueries lets the DAO calls run on the test thread, and replacing the
        // static instance makes any code that reads AppDatabase.instance use this database.
        AppDatabase.instance = Room.inMemoryDatabaseBuilder(context, AppDatabase.class).allowMainThreadQueries().build();
        dao = AppDatabase.instance.playlistDao();
        // insertPlaylists returns the ids of the new rows, and [0] is the single playlist created
        // here.
        playlistId = dao.insertPlaylists(new AlbumEntry("Road", 1))[0];
        for (int i = 1; i <= 3; i++) {
            // For i = 1..3 this stores song ids 10, 20 and 30 with last argument i, so the
            // playlist reads back as 10, 20, 30.
            dao.insertSongs(new PlaylistEntry(playlistId, 10 * i, 1000, 1, "a", "/m/" + i + ".mp3", "t" + i, i));
        }
        adapter = new PlaylistDetailAdapter(context, null);
        // The cast needs the list the DAO returns to be an ArrayList at runtime, or setup throws
        // ClassCastException.
        adapter.songs = (ArrayList<PlaylistEntry>) dao.getSongsInPlaylists(new long[]{playlistId});
    }

    @After
    public void closeDatabase() {
        AppDatabase.instance.close();
        // Clearing the static slot keeps a closed database from reaching the next test.
        AppDatabase.instance = null;
    }

    @Test
    public void draggingASongSwapsItsStoredPlace() {
        // Moving row 0 onto row 1 must swap the stored places of the first two songs, giving 20,
        // 10, 30.
        adapter.onItemMove(0, 1);
        assertArrayEquals(new long[]{20, 10, 30}, PlaylistUtils.getSongIdsForPlaylists(context, new long[]{playlistId}));
    }

    @Test
    public void removeFromPlaylistLeavesTheOthers() {
        // Position 1 is the song with id 20, which the remove action is expected to take out.
        adapter.selectedPosition = 1;
        adapter.onMenuItemClick(new RoboMenuItem(R.id.action_remove));
        assertArrayEquals(new long[]{10, 30}, PlaylistUtils.getSongIdsForPlaylists(context, new long[]{playlistId}));
    }

    @Test
    public void playlistsOfTheSameOrderAreListedApartWithTheirOwnCounts() {
        // A second playlist with the same order value 1 as Road and one song. The count query must
        // list both, with counts 1 and 3, rather than merging them.
        long gym = dao.insertPlaylists(new AlbumEntry("Gym", 1))[0];
        dao.insertSongs(new PlaylistEntry(gym, 40, 1000, 1, "a", "/m/4.mp3", "t4", 1));
        List<AlbumEntry> playlists = dao.getPlaylistsWithCounts();
        assertEquals(2, playlists.size());
        for (AlbumEntry playlist : playlists) {
            assertEquals(playlist.id == gym ? 1 : 3, playlist.songCount);
        }
    }
}
