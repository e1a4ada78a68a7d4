/*
 * Drives the playlist dialogs of PlaylistUtils the way a user would, under Robolectric. Each test
 * opens a dialog, fills it in or taps it, runs pending main-looper work, then checks the in-memory
 * Room database that replaces AppDatabase.instance for that test. The helpers find the newest
 * dialog, type into its first EditText and press the positive button. makePlaylist combines them
 * to create a named playlist and return its id. The last test checks audiobook bookmarks through
 * the playback DAO instead of a dialog.
 */
package app.playlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.room.Room;

import app.playback.dao.PlaylistDao;
import app.playlist.entity.AlbumEntry;
import app.playlist.entity.AudioBookEntity;

import com.pelnotra.player.mp3player.white.db.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilsTest {
    private Context context;
    private PlaylistDao playlists;

    @Before
    public void openDatabase() {
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppDatabase.instance = Room.inMemoryDatabaseBuilder(context, AppDatabase.class).allowMainThreadQueries().build();
        playlists = AppDatabase.instance.playlistDao();
    }

    @After
    public void closeDatabase() {
        AppDatabase.instance.close();
        AppDatabase.instance = null;
    }

    private static AlertDialog latestDialog() {
        // ShadowDialog remembers the last dialog shown; the cast fails if that dialog is not an
        // appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void typeAndConfirm(String name) {
        AlertDialog dialog = latestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the test reads the
        // database.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches the view tree depth first and returns the first EditText it meets, or null when
     * there is none.
     */
    private static EditText findEditText(android.view.View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private long makePlaylist(String name, long... songIds) {
        // saveAsPlaylist only opens the naming dialog; the playlist is written when typeAndConfirm
        // presses OK.
        PlaylistUtils.saveAsPlaylist(context, songIds);
        typeAndConfirm(name);
        // The id is found by name, so playlists made within one test need different names.
        return playlists.getPlaylistIdByName(name);
    }

    @Test
    public void savingTheQueueMakesAPlaylistOfItsSongsInOrder() {
        long id = makePlaylist("Road", 7, 3, 5);
        // The stored order follows the array given (7, 3, 5), not the numeric order of the ids.
        assertArrayEquals(new long[]{7, 3, 5}, PlaylistUtils.getSongIdsForPlaylists(context, new long[]{id}));
    }

    @Test
    public void aTakenNameKeepsOkOff() {
        makePlaylist("Road");
        PlaylistUtils.saveAsPlaylist(context, new long[]{1});
        AlertDialog dialog = latestDialog();
        // The name is typed but not confirmed, because the check is that OK is disabled by the
        // text alone.
        findEditText(dialog.getWindow().getDecorView()).setText("Road");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void renameKeepsTheSongs() {
        long id = makePlaylist("Road", 4);
        // The current name is passed in, and typing "Gym" then replaces it while the songs stay
        // under the same id.
        PlaylistUtils.renamePlaylist(context, id, "Road");
        typeAndConfirm("Gym");
        assertEquals("Gym", playlists.getPlaylistName(id));
        assertArrayEquals(new long[]{4}, PlaylistUtils.getSongIdsForPlaylists(context, new long[]{id}));
    }

    @Test
    public void deleteTakesThePlaylistsSongsWithIt() {
        long id = makePlaylist("Road", 4, 6);
        PlaylistUtils.deletePlaylist(context, id);
        // deletePlaylist asks first, and the positive button confirms.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, playlists.getPlaylistsWithCounts().size());
        // Both the playlist row and its song rows must be gone for that id.
        assertEquals(0, playlists.getSongsInPlaylists(new long[]{id}).size());
    }

    @Test
    public void chooserAppendsNewSongsAndSkipsOnesAlreadyThere() {
        long id = makePlaylist("Road", 1, 2);
        // Songs 3 and 1 are offered, and song 1 is already in Road.
        PlaylistUtils.addToPlaylist(context, new long[]{3, 1});
        // The click at list position 1 is expected to pick Road.
        latestDialog().getListView().performItemClick(null, 1, 1);
        // Only 3 is appended after 1 and 2; the duplicate 1 is skipped, so the count is 3 rather
        // than 4.
        assertArrayEquals(new long[]{1, 2, 3}, PlaylistUtils.getSongIdsForPlaylists(context, new long[]{id}));
        AlbumEntry road = playlists.getPlaylistsWithCounts().get(0);
        assertEquals(3, road.songCount);
    }

    @Test
    public void favouriteToggleAddsThenRemovesInTheChosenPlaylist() {
        // The favourites playlist name comes from the key_def_prefs preference. commit writes it
        // at once, so ensureFavoritesPlaylist sees "Loved".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_def_prefs", "Loved").commit();
        PlaylistUtils.ensureFavoritesPlaylist(context);
        long favId = playlists.getPlaylistIdByName("Loved");
        // Toggling song 9 twice must first add it to Loved and then remove it.
        PlaylistUtils.toggleFavorite(context, 9);
        assertTrue(PlaylistUtils.isFavorite(context, 9, favId));
        PlaylistUtils.toggleFavorite(context, 9);
        assertFalse(PlaylistUtils.isFavorite(context, 9, favId));
    }

    @Test
    public void audiobookPositionIsSavedAndResumed() {
        // Before any audiobook row exists for song 12 there is no bookmark.
        assertFalse(BookmarkUtils.hasBookmark(context, 12));
        // A row for song 12 is inserted directly, and updateProgress then stores 45000 for it.
        // That value is what getBookmarkProgress must read back.
        AppDatabase.instance.playbackDao().insertAudioBooks(new AudioBookEntity(12, 3, "Chapter", 0, 1, 600000));
        AppDatabase.instance.playbackDao().updateProgress(12, 45000, 2);
        assertTrue(BookmarkUtils.hasBookmark(context, 12));
        assertEquals(45000, BookmarkUtils.getBookmarkProgress(context, 12));
    }
}
