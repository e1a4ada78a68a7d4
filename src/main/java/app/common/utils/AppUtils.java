/*
 * All three look-ups follow the same steps: a "LIKE ?" condition with the query wrapped in % as
 * its bound argument, a call to MusicUtils.queryMedia, and a copy of rows into model objects until
 * limit is reached, with the cursor closed in a finally block. Only the song search adds the
 * library's filters. Albums and artists are matched on their name alone. A limit of 0 or less
 * returns an empty list without reading any row.
 */
package app.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import app.mediautil.MusicUtils;
import app.model.AlbumInfo;
import app.model.ArtistInfo;
import app.model.SongInfo;

/**
 * The search screen's look-ups in MediaStore: a case-insensitive substring match on the name,
 * at most limit results, an empty list (never null) when nothing matches or the query fails.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Songs by title, under the same music-only, minimum-duration and excluded-folder filters as
     * the rest of the library.
     */
    public static List<SongInfo> searchSongs(Context context, String query, int limit) {
        StringBuilder where = new StringBuilder(MediaStore.Audio.Media.TITLE + " LIKE ?");
        // A minimum of 0 or less adds no duration condition. The int is appended into the SQL text
        // directly, while the query text stays a bound argument.
        int duration = MusicUtils.getMinDurationMs(context);
        if (duration > 0) {
            where.append(" AND " + MediaStore.Audio.Media.DURATION + " > ").append(duration);
        }
        if (MusicUtils.isMusicOnly(context)) {
            where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + " != 0");
        }
        // This appends the excluded-folder conditions to the same builder, after the other
        // filters, so they join the title match.
        MusicUtils.appendExcludedDirsFilter(context, where, true);
        ArrayList<SongInfo> songs = new ArrayList<>();
        Cursor c = MusicUtils.queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID},
                where.toString(), new String[]{"%" + query + "%"}, MediaStore.Audio.Media.TITLE);
        // A failed query gives the empty list, not null.
        if (c == null) return songs;
        try {
            // The size test comes before moveToNext, so the cursor is never advanced past the
            // limit; with limit 3 and 10 matches, rows 0 to 2 are read.
            while (songs.size() < limit && c.moveToNext()) {
                SongInfo s = new SongInfo();
                // Column indexes follow the projection order: 0 _ID, 1 TITLE, 2 ARTIST, 3 ALBUM, 4
                // ALBUM_ID.
                s.id = c.getLong(0);
                s.title = c.getString(1);
                s.artist = c.getString(2);
                s.album = c.getString(3);
                s.albumId = c.getLong(4);
                songs.add(s);
            }
        } finally {
            // Runs even if a getter throws, so the cursor is released on every path.
            c.close();
        }
        return songs;
    }

    /**
     * Results are ordered by album name, with no duration, music-only or folder filtering.
     */
    public static List<AlbumInfo> searchAlbums(Context context, String query, int limit) {
        ArrayList<AlbumInfo> albums = new ArrayList<>();
        Cursor c = MusicUtils.queryMedia(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST},
                MediaStore.Audio.Albums.ALBUM + " LIKE ?", new String[]{"%" + query + "%"}, MediaStore.Audio.Albums.ALBUM);
        if (c == null) return albums;
        try {
            while (albums.size() < limit && c.moveToNext()) {
                AlbumInfo a = new AlbumInfo();
                a.albumId = c.getLong(0);
                a.albumName = c.getString(1);
                a.artist = c.getString(2);
                albums.add(a);
            }
        } finally {
            c.close();
        }
        return albums;
    }

    /**
     * Album and track counts come straight from MediaStore's artist columns, ordered by artist
     * name.
     */
    public static List<ArtistInfo> searchArtists(Context context, String query, int limit) {
        ArrayList<ArtistInfo> artists = new ArrayList<>();
        Cursor c = MusicUtils.queryMedia(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                MediaStore.Audio.Artists.ARTIST + " LIKE ?", new String[]{"%" + query + "%"}, MediaStore.Audio.Artists.ARTIST);
        if (c == null) return artists;
        try {
            while (artists.size() < limit && c.moveToNext()) {
                ArtistInfo a = new ArtistInfo();
                a.artistId = c.getLong(0);
                a.artistName = c.getString(1);
                a.albumCount = c.getInt(2);
                a.songCount = c.getInt(3);
                artists.add(a);
            }
        } finally {
            c.close();
        }
        return artists;
    }
}
