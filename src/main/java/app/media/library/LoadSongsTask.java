/*
 * Builds the in-memory song index of a MediaLibrary on a background thread and reports success to
 * a callback. doInBackground holds the library's lock while it checks the storage permission,
 * reads every row of the songs cursor, turns each row into metadata through the library, and files
 * it into the id, album, artist-album and genre maps. Database albums and the folder list load
 * after the loop. The resulting LibraryState is returned and handed to onPostExecute, which turns
 * it into a boolean for the listener.
 */
package app.media.library;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;

import com.pelnotra.player.mp3player.white.aut.utils.Song;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService.ScanCompleteListener;

import java.util.ArrayList;

import app.mediautil.MusicUtils;

/**
 * Loads all songs into the media library in the background.
 */
public class LoadSongsTask extends AsyncTask {

    /**
     * Shared index filled by doInBackground; its monitor serializes concurrent scans and its
     * volatile state reports progress.
     */
    public final MediaLibrary library;

    /**
     * May be null, in which case onPostExecute reports nothing.
     */
    public final MediaLibrary.MediaLibraryCallback callback;

    public LoadSongsTask(MediaLibrary library, MediaLibrary.MediaLibraryCallback callback) {
        this.library = library;
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Only an INITIALIZED library returns early. A task started while another is INITIALIZING
        // blocks on the library lock below and then returns once the other task has finished.
        if (library.state == MediaLibrary.LibraryState.INITIALIZED) {
            return library.state;
        }
        boolean b = true;
        // Same monitor as the library's synchronized methods, so the createMediaMetadata,
        // loadCachedAlbums and loadFolders calls below re-enter it, and other synchronized library
        // calls wait until the scan ends.
        synchronized (library) {
            // Checked again under the lock because another task may have finished the scan while
            // this one waited.
            if (library.state == MediaLibrary.LibraryState.INITIALIZED) {
                return library.state;
            }
            library.state = MediaLibrary.LibraryState.INITIALIZING;
            // Below API 23 storage permission is granted at install, so only newer devices check
            // at run time; a denial skips reading and ends NON_INITIALIZED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = library.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (result != PackageManager.PERMISSION_GRANTED){
                    b = false;
                }
            }
            if (b) {
                Cursor c = MusicUtils.getAllSongsCursor(library.context);
                if (c != null) {
                    // An empty cursor keeps b true, so the library becomes INITIALIZED with no
                    // songs, and cached albums and folders are not loaded.
                    if (!c.moveToFirst()) {
                        c.close();
                    } else {
                        do {
                            // Parse media retrieved from DB into Song objects;
                            long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
                            long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

                            // Genre is passed as null, which createMediaMetadata stores as
                            // "UNKNOWN", so every song lands in the single "UNKNOWN" genre list.
                            MediaMetadataCompat m = library.createMediaMetadata(
                                    id,
                                    c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)),
                                    c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                                    c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                                    c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                                    null,
                                    c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                            // if m is null, path not exists anymore, we will not add to library
                            if (m != null) {
                                Song song = new Song(id, m, null);
                                // add MediaMetadataCompat to list
                                library.allSongs.add(m);
                                // The same id is stored as a Long key and as a String key, the
                                // latter matching the METADATA_KEY_MEDIA_ID value
                                // createMediaMetadata writes.
                                library.songsById.put(id, song);
                                library.songsByMediaId.put(String.valueOf(id), song);

                                String album = m.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
                                album = album == null ? "UNKNOWN" : album;

                                if (!library.songsByAlbum.containsKey(album)) {
                                    library.songsByAlbum.put(album, new ArrayList<>());
                                }
                                library.songsByAlbum.get(album).add(m);
                                library.indexArtistAlbum(m);

                                String genre = m.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
                                genre = (genre == null) ? "UNKNOWN" : genre;

                                if (!library.songsByGenre.containsKey(genre)) {
                                    library.songsByGenre.put(genre, new ArrayList<>());
                                }
                                library.songsByGenre.get(genre).add(m);
                            }
                        } while (c.moveToNext());

                        // Runs after the loop because loadCachedAlbums resolves database song ids
                        // through songsById, which is complete only now.
                        library.loadCachedAlbums();
                        library.loadFolders();
                        c.close();
                    }
                } else {
                    library.state = MediaLibrary.LibraryState.NON_INITIALIZED;
                    b = false;
                }
            }
            if (b) {
                // Set before the lock is released. Library getters return empty results until this
                // line runs.
                library.state = MediaLibrary.LibraryState.INITIALIZED;
            } else {
                library.state = MediaLibrary.LibraryState.NON_INITIALIZED;
            }
        }
        return library.state;

    }

    @Override
    public void onPostExecute(Object result) {
        // Runs on the main thread with the LibraryState returned by doInBackground.
        MediaLibrary.LibraryState state = (MediaLibrary.LibraryState) result;
        boolean success = state == MediaLibrary.LibraryState.INITIALIZED;
        // A non-null callback must also implement ScanCompleteListener, or this cast throws
        // ClassCastException.
        if (callback != null) {
            ((ScanCompleteListener)callback).onLibraryReady(success);
        }
    }
}
