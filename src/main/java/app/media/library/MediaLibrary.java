/*
 * Holds scanned songs in concurrent lookup maps (by id, media id, album, genre, and per-artist
 * album summaries), plus a flat list, a folder list and album song lists rebuilt from the app
 * database. LoadSongsTask fills these while holding this object's monitor, calling
 * createMediaMetadata per cursor row, indexArtistAlbum per kept song, then loadCachedAlbums and
 * loadFolders. The volatile state field gates readers: the get methods return empty results unless
 * state is INITIALIZED. Synchronized methods share the monitor the loading task holds, so they
 * wait while a scan runs.
 */
package app.media.library;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;

import com.pelnotra.player.mp3player.white.aut.utils.Song;
import com.pelnotra.player.mp3player.white.db.AppDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import app.mediautil.MusicUtils;
import app.playlist.entity.AlbumEntry;
import app.playlist.entity.PlaylistEntry;

/**
 * In-memory index of the songs on the device.
 */
public class MediaLibrary {

    /**
     * Carries no methods; LoadSongsTask casts it to ScanCompleteListener to deliver the result.
     */
    public interface MediaLibraryCallback {
    }

    /**
     * A scan moves NON_INITIALIZED to INITIALIZING, then to INITIALIZED on success or back to
     * NON_INITIALIZED when permission is denied or no cursor is returned.
     */
    public static enum LibraryState {
        NON_INITIALIZED,
        INITIALIZING,
        INITIALIZED
    }

    /**
     * Volatile so the unlocked reads in the get methods and in LoadSongsTask's fast path see the
     * latest value written under the lock.
     */
    public volatile LibraryState state = LibraryState.NON_INITIALIZED;

    /**
     * Used for querying a song by id.
     */
    public final ConcurrentMap<Long, Song> songsById;

    /**
     * All songs.
     */
    public List<MediaMetadataCompat> allSongs;

    /**
     * Songs by album.
     */
    public ConcurrentMap<String, List<MediaMetadataCompat>> songsByAlbum;

    /**
     * Albums by artist.
     */
    public ConcurrentMap<String, Map<String, MediaMetadataCompat>> albumsByArtist;

    /**
     * Music folders.
     */
    public ArrayList<String> folderPaths;


    // Songs by media id
    public final ConcurrentMap<String, Song> songsByMediaId;

    /**
     * Songs of the albums stored in the database, by name.
     */
    public ConcurrentMap<String, List<MediaMetadataCompat>> dbSongsByAlbum;

    /**
     * Songs by genre.
     */
    public ConcurrentMap<String, List<MediaMetadataCompat>> songsByGenre;

    /**
     * Used for MediaStore deletes, MusicUtils queries and AppDatabase access.
     */
    public Context context;

    public MediaLibrary(Context context) {
        this.context = context;

        // Lookup maps are ConcurrentHashMaps so readers need no lock; allSongs and folderPaths are
        // plain ArrayLists written during the locked scan.
        albumsByArtist = new ConcurrentHashMap<>();
        folderPaths = new ArrayList<>();
        songsByAlbum = new ConcurrentHashMap<>();
        dbSongsByAlbum = new ConcurrentHashMap<>();
        songsByGenre = new ConcurrentHashMap<>();
        songsById = new ConcurrentHashMap<>();
        allSongs = new ArrayList<>();
        songsByMediaId = new ConcurrentHashMap<>();
    }

    /**
     * Keeps one summary entry per artist and album with the album name, artist, track count and
     * any album art; e.g. the first song of artist A on album X stores NUM_TRACKS 1, and a second
     * such song copies that entry and stores 2.
     */
    public final void indexArtistAlbum(MediaMetadataCompat song) {
        String artist = song.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        String album = song.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);

        artist = artist == null ? "UNKNOWN" : artist;
        album = album == null ? "UNKNOWN" : album;

        if (!albumsByArtist.containsKey(artist)) {
            albumsByArtist.put(artist, new ConcurrentHashMap<String, MediaMetadataCompat>());
        }

        Map<String, MediaMetadataCompat> albums = albumsByArtist.get(artist);
        long numTracks = 0;
        MediaMetadataCompat.Builder metaBuilder;
        Bitmap artBitmap = song.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);

        if (albums.containsKey(album)) {
            MediaMetadataCompat meta = albums.get(album);
            numTracks = meta.getLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS);
            Bitmap otherArtBitmap = meta.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);

            metaBuilder = new MediaMetadataCompat.Builder(meta);

            // Art from an earlier song of the album wins: the copied builder keeps it and this
            // song's bitmap is dropped.
            if (otherArtBitmap != null) {
                artBitmap = null;
            }

        } else {
            metaBuilder = new MediaMetadataCompat.Builder();

            metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        }

        if (artBitmap != null) {
            metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artBitmap);
        }

        metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, numTracks + 1);
        albums.put(album, metaBuilder.build());
    }

    /**
     * Gets the songs of an album.
     */
    public Iterable<MediaMetadataCompat> getSongsByAlbum(String album) {
        // Before INITIALIZED, or for an unknown album, the result is empty; otherwise the stored
        // list itself is returned, so changes to it change the index.
        if (!(state == LibraryState.INITIALIZED
                && songsByAlbum.containsKey(album))) {
            return Collections.emptyList();
        }

        return songsByAlbum.get(album);
    }

    /**
     * Gets the songs of an artist through its albums (an album name that several artists share
     * gives only this artist's songs).
     */
    public Iterable<MediaMetadataCompat> getSongsByArtist(String artist) {
        if (!(state == LibraryState.INITIALIZED
                && albumsByArtist.containsKey(artist))) {
            return Collections.emptyList();
        }

        ArrayList<MediaMetadataCompat> result = new ArrayList<>();
        // The TreeSet copy visits album names in String order, e.g. "B" before "a" since uppercase
        // char codes are lower, and the loop runs over the copy rather than the live map.
        for (String album : new TreeSet<>(albumsByArtist.get(artist).keySet())) {
            for (MediaMetadataCompat song : getSongsByAlbum(album)) {
                if (artist.equals(song.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))) {
                    result.add(song);
                }
            }
        }

        return result;
    }

    /**
     * Gets the songs whose path starts with the given folder.
     */
    public Iterable<MediaMetadataCompat> getSongsInFolder(String folder) {
        if (state != LibraryState.INITIALIZED) {
            return Collections.emptyList();
        }

        ArrayList<MediaMetadataCompat> result = new ArrayList<>();

        for (MediaMetadataCompat song : allSongs) {
            // Plain string prefix match on the path stored under "__SOURCE__", which
            // createMediaMetadata sets on every song it returns; the scan is linear over allSongs.
            if (song.getString("__SOURCE__").startsWith(folder)) {
                result.add(song);
            }
        }

        return result;
    }

    /**
     * Gets the songs of a genre.
     */
    public Iterable<MediaMetadataCompat> getSongsByGenre(String genre) {
        if (!(state == LibraryState.INITIALIZED
                && songsByGenre.containsKey(genre))) {
            return Collections.emptyList();
        }

        return songsByGenre.get(genre);
    }

    /**
     * Songs of a database album, keyed by the album's name as stored by loadCachedAlbums; empty
     * before INITIALIZED or for an unknown name.
     */
    public Iterable<MediaMetadataCompat> getCachedAlbumSongs(String album) {
        if (!(state == LibraryState.INITIALIZED
                && dbSongsByAlbum.containsKey(album))) {
            return Collections.emptyList();
        }

        return dbSongsByAlbum.get(album);
    }

    /**
     * Returns null when the database has no entries for albumId; otherwise the metadata of entries
     * whose songId is in songsById, in database order, which may be an empty list.
     */
    public synchronized List<MediaMetadataCompat> loadSongsForAlbumId(long albumId) {
        // Songs of the album as stored in the database
        List<PlaylistEntry> albumSongs = AppDatabase
                .getInstance(context).playlistDao().getSongsInPlaylists(
                        new long[] { albumId });

        if (albumSongs == null) {
            return null;
        }

        if (albumSongs.size() < 1) {
            return null;
        }

        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < albumSongs.size(); i++) {
            long id = albumSongs.get(i).songId;
            if (songsById.containsKey(id)) {
                songs.add(songsById.get(id));
            }
        }

        ArrayList<MediaMetadataCompat> metas = new ArrayList<>();
        for (Song s : songs) {
            metas.add(s.metadata);
        }

        return metas;
    }

    /**
     * Returns null if the file at source is gone, after deleting its MediaStore row, or if
     * building fails; null fields become "UNKNOWN" except title, which falls back to the file
     * name.
     */
    public final synchronized MediaMetadataCompat createMediaMetadata(long id, String source,
                  String title, String album, String artist, String genre, long duration) {

        try {
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

            File f = new File(source);

            // Check if any path doesn't exist anymore
            if (!f.exists()) {
                // Remove from content store
                context.getContentResolver().delete(uri, null, null);
                return null;
            }
            if (title == null) {
                title = f.getName();
            }

            // "__SOURCE__" is a custom key holding the file path, read back by getSongsInFolder.
            return new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(id))
                    .putString("__SOURCE__", source)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, (title == null) ? "UNKNOWN" : title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, (album == null) ? "UNKNOWN" : album)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, (artist == null) ? "UNKNOWN" : artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, (genre == null) ? "UNKNOWN" : genre)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                    .build();

        } catch (Exception e) {
            // Any exception or error, such as a null source making new File throw, is logged and
            // yields null, which LoadSongsTask skips like a missing file.
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends each folder from MusicUtils to folderPaths; returns false when that list is null or
     * empty.
     */
    public synchronized boolean loadFolders() {
        ArrayList<String> folders = MusicUtils.getMusicFolders(context);
        if (folders!=null && folders.size()>0) {
            for (String folder : folders) {
                try {
                    folderPaths.add(folder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills dbSongsByAlbum from the database's playlist entries through loadSongsForAlbumId, so
     * songsById must already be filled.
     */
    public synchronized boolean loadCachedAlbums() {
        try {
            ArrayList<AlbumEntry> albums = (ArrayList<AlbumEntry>) AppDatabase
                    .getInstance(context).playlistDao().getPlaylistsWithCounts();

            if (albums==null) {
                return false;
            }
            for (int i=0; i<albums.size(); i++) {
                long albumId = albums.get(i).id;
                String name = albums.get(i).name;
                List<MediaMetadataCompat> songs = loadSongsForAlbumId(albumId);
                if (songs != null) {
                    int size = songs.size();
                    // Albums with no known songs are stored as empty lists, and a later entry with
                    // the same name replaces an earlier one.
                    dbSongsByAlbum.put(name, songs);
                }
            }

            return true;
        } catch (Exception e) {
            // A failure, including a failed cast of the returned list, returns false but keeps
            // albums already stored.
            e.printStackTrace();
            return false;
        }
    }
}
