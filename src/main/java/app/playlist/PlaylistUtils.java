package app.playlist;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.mediautil.MediaUtils;
import app.playback.dao.PlaybackDao;
import app.playback.dao.PlaylistDao;
import app.playlist.entity.AlbumEntry;
import app.playlist.entity.HistoryEntity;
import app.playlist.entity.PlaylistEntry;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.db.AppDatabase;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * User playlists (Room tables t_mu_plst / t_mu_plst_det through playlistDao()), the favourites
 * playlist, listening history and audiobook resume positions (through playbackDao()). Every change
 * to the playlists posts "playslschnged" on the EventBus.
 */
public final class PlaylistUtils {
    // The history lists show at most this many songs; older rows are trimmed.
    private static final int HISTORY_LIMIT = 200;

    // Plays after which a song not in the current queue is suggested again.
    private static final int SUGGEST_PLAYS = 3;

    private PlaylistUtils() {
    }

    /**
     * The add-to-playlist chooser: a "new playlist" row, then the user playlists. Choosing one adds
     * the songs to it; songs already in it are skipped.
     */
    public static void addToPlaylist(final Context context, final long[] songIds) {
        final List<AlbumEntry> playlists = AppDatabase.getInstance(context).playlistDao().getPlaylistsWithCounts();
        String[] names = new String[playlists.size() + 1];
        names[0] = "+ " + context.getString(R.string.playlist);
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).name;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.addtoplaylist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showNameDialog(context, R.string.playlist, "", 0, songIds);
                        } else {
                            addSongs(context, playlists.get(which - 1).id, songIds);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DismissClickListener())
                .show();
    }

    /**
     * Asks a name, then makes a playlist of the given songs (the queue's, in their order).
     */
    public static void saveAsPlaylist(Context context, long[] songIds) {
        showNameDialog(context, R.string.playlist, "", 0, songIds);
    }

    public static void renamePlaylist(Context context, long playlistId, String currentName) {
        showNameDialog(context, R.string.rename, currentName, playlistId, null);
    }

    /**
     * Asks first; the playlist's songs go with it (ON DELETE CASCADE).
     */
    public static void deletePlaylist(Context context, long playlistId) {
        String name = AppDatabase.getInstance(context).playlistDao().getPlaylistName(playlistId);
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete)
                .setMessage(name)
                .setPositiveButton(context.getString(R.string.delete), new PlaylistDeleteListener(context, new long[]{playlistId}))
                .setNegativeButton(android.R.string.cancel, new DismissClickListener())
                .show();
    }

    /**
     * Song ids of the playlists, in each playlist's order.
     */
    public static long[] getSongIdsForPlaylists(Context context, long[] playlistIds) {
        List<PlaylistEntry> songs = AppDatabase.getInstance(context).playlistDao().getSongsInPlaylists(playlistIds);
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).songId;
        }
        return ids;
    }

    /**
     * Drops playlist songs that are gone from the media store. Off the UI thread. Nothing is
     * dropped while the media store can't be read or lists no song at all.
     */
    public static void refreshPlaylists(Context context) {
        PlaylistDao dao = AppDatabase.getInstance(context).playlistDao();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, null, null, null);
        if (c == null) {
            return;
        }
        HashSet<Long> present = new HashSet<>();
        try {
            while (c.moveToNext()) {
                present.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        if (present.isEmpty()) {
            return;
        }
        List<AlbumEntry> playlists = dao.getPlaylistsWithCounts();
        long[] playlistIds = new long[playlists.size()];
        for (int i = 0; i < playlistIds.length; i++) {
            playlistIds[i] = playlists.get(i).id;
        }
        ArrayList<PlaylistEntry> gone = new ArrayList<>();
        for (PlaylistEntry entry : dao.getSongsInPlaylists(playlistIds)) {
            if (!present.contains(entry.songId)) {
                gone.add(entry);
            }
        }
        if (!gone.isEmpty()) {
            dao.deleteSongs(gone);
        }
    }

    /**
     * Makes the favourites playlist (the one the key_def_prefs setting names) when it is missing.
     */
    public static void ensureFavoritesPlaylist(Context context) {
        String name = MediaUtils.getFavoriteKey(context);
        if (AppDatabase.getInstance(context).playlistDao().getPlaylistIdByName(name) == 0) {
            createPlaylist(context, name);
        }
    }

    /**
     * Adds the song to the favourites playlist, or takes it out when it is there already.
     */
    public static void toggleFavorite(Context context, long songId) {
        PlaylistDao dao = AppDatabase.getInstance(context).playlistDao();
        long favId = dao.getPlaylistIdByName(MediaUtils.getFavoriteKey(context));
        if (favId == 0) {
            return;
        }
        if (isFavorite(context, songId, favId)) {
            dao.removeSongFromPlaylist(favId, songId);
            EventBus.getDefault().post("playslschnged");
        } else {
            addSongs(context, favId, new long[]{songId});
        }
    }

    public static boolean isFavorite(Context context, long songId, long favPlaylistId) {
        return AppDatabase.getInstance(context).playlistDao().countSongInPlaylist(favPlaylistId, songId) > 0;
    }

    /**
     * Run by the playback service when it starts.
     */
    public static void initialize(Context context) {
        ensureFavoritesPlaylist(context);
    }

    /**
     * Marks the often played songs (SUGGEST_PLAYS plays or more) that the current queue does not
     * hold as suggested, and unmarks the others.
     */
    public static void update(Context context, long[] queue) {
        HashSet<Long> queued = new HashSet<>();
        if (queue != null) {
            for (long id : queue) {
                queued.add(id);
            }
        }
        PlaybackDao dao = AppDatabase.getInstance(context).playbackDao();
        for (HistoryEntity played : dao.getMostPlayedHistory(HISTORY_LIMIT)) {
            boolean suggested = played.playCounter >= SUGGEST_PLAYS && !queued.contains(played.songId);
            if (played.isSuggested != suggested) {
                dao.setSuggested(played.songId, suggested);
            }
        }
    }

    /**
     * Records one play of the song: its count goes up by one and it becomes the latest played.
     * Beyond HISTORY_LIMIT songs, the least recently played ones are dropped.
     */
    public static void addToHistory(Context context, long songId) {
        PlaybackDao dao = AppDatabase.getInstance(context).playbackDao();
        dao.insertHistory(new HistoryEntity(songId, System.currentTimeMillis(), dao.getPlayCounter(songId) + 1));
        int extra = dao.getHistoryCount() - HISTORY_LIMIT;
        if (extra > 0) {
            dao.trimHistory(extra);
        }
    }

    /**
     * Name dialog. With a playlistId the playlist is renamed; without one (0) a playlist is made
     * and the songs, if any, added to it. OK stays off while the name is empty or taken.
     */
    private static void showNameDialog(final Context context, int title, String currentName, final long playlistId, final long[] songIds) {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(currentName);
        input.selectAll();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString();
                        if (playlistId != 0) {
                            AppDatabase.getInstance(context).playlistDao().renamePlaylist(playlistId, name);
                            EventBus.getDefault().post("playslschnged");
                        } else {
                            long id = createPlaylist(context, name);
                            if (songIds != null && songIds.length > 0) {
                                addSongs(context, id, songIds);
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DismissClickListener())
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        input.addTextChangedListener(new PlaylistNameWatcher(dialog, context));
    }

    /**
     * A new playlist placed after the others; returns its id.
     */
    private static long createPlaylist(Context context, String name) {
        PlaylistDao dao = AppDatabase.getInstance(context).playlistDao();
        long id = dao.insertPlaylists(new AlbumEntry(name, dao.getMaxPlaylistOrder() + 1))[0];
        EventBus.getDefault().post("playslschnged");
        return id;
    }

    /**
     * Appends the songs, with their details from the media store, after the playlist's last song.
     * Songs already in the playlist are skipped (INSERT OR IGNORE).
     */
    private static void addSongs(Context context, long playlistId, long[] songIds) {
        PlaylistDao dao = AppDatabase.getInstance(context).playlistDao();
        HashMap<Long, PlaylistEntry> details = new HashMap<>();
        ContentResolver resolver = context.getContentResolver();
        // In steps of 500 ids, below SQLite's limit of 999 arguments a query.
        for (int start = 0; start < songIds.length; start += 500) {
            int end = Math.min(songIds.length, start + 500);
            StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " IN(");
            String[] args = new String[end - start];
            for (int i = start; i < end; i++) {
                where.append(i == start ? "?" : ",?");
                args[i - start] = String.valueOf(songIds[i]);
            }
            where.append(")");
            Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE},
                    where.toString(), args, null);
            if (c == null) {
                continue;
            }
            try {
                while (c.moveToNext()) {
                    details.put(c.getLong(0), new PlaylistEntry(playlistId, c.getLong(0), c.getLong(1), c.getLong(2),
                            c.getString(3), c.getString(4), c.getString(5), 0));
                }
            } finally {
                c.close();
            }
        }
        int order = dao.getMaxSongOrder(playlistId) + 1;
        PlaylistEntry[] entries = new PlaylistEntry[songIds.length];
        for (int i = 0; i < songIds.length; i++) {
            PlaylistEntry found = details.get(songIds[i]);
            entries[i] = found == null ? new PlaylistEntry(playlistId, songIds[i], 0, 0, null, null, null, order + i)
                    : new PlaylistEntry(playlistId, songIds[i], found.duration, found.albumId, found.artist, found.path, found.title, order + i);
        }
        dao.insertSongs(entries);
        Toast.makeText(context, String.format(context.getResources().getString(R.string.songs_add_playlist), songIds.length),
                Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post("playslschnged");
    }
}
