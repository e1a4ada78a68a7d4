/*
 * Acts as a static helper layer between the app's screens and two back ends: the MediaStore audio
 * and video tables, queried through queryMedia, and a bound playback service held in the static
 * field service. The query helpers build WHERE clauses from preferences (minimum duration,
 * music-only flag, and the saved excluded-folder list added by appendExcludedDirsFilter) and
 * return cursors or long[] song ids. Those id arrays then feed playAll, playQueue, enqueue,
 * shareSongs and deleteSongs. bindToService must succeed and
 * ServiceConnectionWrapper.onServiceConnected must run before the playback wrappers do anything;
 * until then they return fixed defaults or, in playQueue, post a reconnect event. Sort choices and
 * bookmarks live in SharedPreferences and a database, and several static buffers and caches are
 * shared by all callers.
 */
package app.mediautil;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.Activity_EditTag;
import com.pelnotra.player.mp3player.white.activity.Activity_permission;
import com.pelnotra.player.mp3player.white.activity.fayalaccessaudio;
import com.pelnotra.player.mp3player.white.cutter.AudioEditor;
import com.pelnotra.player.mp3player.white.db.AppDatabase;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

import app.albums.ui.AudioPreviewFragment;
import app.image.ImageLoader;
import app.playlist.PlaylistUtils;
import app.playlist.entity.AudioBookEntity;
import app.mediautil.model.FileLocation;
import app.video.album.VideoPathResolver;

import org.greenrobot.eventbus.EventBus;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * All members are static and the class is used without instances. Its mutable statics (service,
 * prefs, scanning, parentDirs, the format buffers) are shared by the whole process, and only
 * albumArtCache is ever locked.
 */
public class MusicUtils {
    /**
     * Cached lazily by getMinDurationMs from the default SharedPreferences. Once set, it is reused
     * for every later call, whatever Context is passed.
     */
    public static SharedPreferences prefs;
    /**
     * When true, scanFile skips its folder-scan branch and falls through to the single-file
     * broadcast. The scan-completion callback sets it back to false.
     */
    public static boolean scanning;
    /**
     * Scratch list that collectParentDirs appends to and getMusicFolders drains. getMusicFolders
     * clears it before and after each walk, so it holds nothing meaningful between calls.
     */
    public static final ArrayList<String> parentDirs = new ArrayList<>();
    /**
     * Projection shared by the song-list cursors. Callers read by position, e.g.
     * getGenreSongIdsForGenres takes column 0 as the id, so putting a column before _ID would
     * change what they read.
     */
    public static final String[] songColumns = new String[]
            {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID
                    , MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
    /**
     * Maps each bound ContextWrapper to its connection so unbindFromService can find what to
     * unbind. When the map becomes empty, the static service reference is dropped.
     */
    public static final HashMap<Context, ServiceConnectionWrapper> serviceConnections = new HashMap<>();
    /**
     * Shared zero-length result that most id helpers return for null or empty input, so callers
     * can iterate without a null check in those cases.
     */
    public static final long[] noLongs = new long[0];
    /**
     * makeTimeString writes into this builder through formatter and resets it with setLength(0)
     * before each use. The String it returns is a separate copy.
     */
    public static final StringBuilder formatBuilder = new StringBuilder();
    public static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    /**
     * Filled by makeTimeString with five values in a fixed order: hours, total minutes, minutes
     * within the hour, total seconds, and seconds within the minute.
     */
    public static final Object[] formatArgs = new Object[5];
    public static final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    /**
     * This is the options object art() passes to decodeStream when reading album art from the
     * album-art URI.
     */
    public static final BitmapFactory.Options streamBitmapOptions = new BitmapFactory.Options();
    /**
     * Base URI for per-album art. art() and loadAlbumArt append the album id to it with
     * ContentUris, e.g. album 42 becomes that path plus /42.
     */
    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Cleared, under a lock on itself, in onServiceConnected whenever the service reports a
     * media-mount count different from serviceVersion.
     */
    public static final HashMap<Long, Drawable> albumArtCache = new HashMap<>();
    /**
     * Remote interface to the playback service, set in onServiceConnected and set to null on
     * disconnect or when the last binding is released. Each helper that calls it checks for null
     * first and returns a default instead.
     */
    public static PlaybackRemote service = null;
    /**
     * Last mount count seen. Because it starts at -1, the first connection that reports any other
     * count clears the album-art cache.
     */
    public static int serviceVersion = -1;

    static {
        // RGB_565 with dithering off stores two bytes per pixel instead of four for ARGB_8888,
        // which halves the memory of decoded artwork at the cost of colour depth.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapOptions.inDither = false;
        streamBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        streamBitmapOptions.inDither = false;
    }

    /**
     * Recursively adds every ancestor of path to parentDirs, nearest first, by cutting at the last
     * slash until none remains; for /a/b/c it adds /a/b, then /a, then the text before the leading
     * slash. It only appends, so callers must clear parentDirs first.
     */
    public static void collectParentDirs(String path) {
        if (path != null) {
            int lastSlash = path.lastIndexOf("/");
            if (lastSlash != -1) {
                String pardir = path.substring(0, lastSlash);
                MusicUtils.parentDirs.add(pardir);
                collectParentDirs(pardir);
            }
        }
    }

    /**
     * Returns every folder holding an audio row together with all of that folder's ancestors, each
     * added once in first-seen order. Returns null, not an empty list, when the query fails or
     * finds no rows.
     */
    public static ArrayList<String> getMusicFolders(final Context context) {
        final String[] cols = new String[]
                {MediaStore.Audio.Media.DATA};
        Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            ArrayList<String> files = new ArrayList<>();
            // Iterates by count rather than by moveToNext's result. A row whose path throws (e.g.
            // a null DATA makes new File throw) is logged and skipped, and moveToNext still runs
            // after the catch, so the loop always advances.
            for (int i = 0, len = cursor.getCount(); i < len; i++) {
                try {
                    String fullname = cursor.getString(0);
                    String pardir = new File(fullname).getParent();
                    // Only a parent that is new triggers the ancestor walk. A parent already in
                    // files was added either directly or as an ancestor, and in both cases its own
                    // ancestors were added with it.
                    if (pardir != null && !files.contains(pardir)) {
                        files.add(pardir);
                        // The shared scratch list is emptied before the walk and again after
                        // copying, so ancestors of one path never leak into the next.
                        parentDirs.clear();
                        collectParentDirs(pardir);
                        if (parentDirs != null) {
                            for (String filename : MusicUtils.parentDirs) {
                                if (!files.contains(filename)) {
                                    files.add(filename);
                                }
                            }
                            MusicUtils.parentDirs.clear();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            return files;
        }
        return null;
    }

    /**
     * Resolves a media content URI or a filesystem path to the DATA path stored in MediaStore.
     * Returns an empty string for null input, when no row matches, or on any query error.
     */
    public static String getAudioPath(Context context, String audPth) {
        final String q = android.provider.MediaStore.Audio.Media._ID + "," + MediaStore.Audio.Media.DATA;
        final String[] cols = q.split(",");
        Cursor cackCursor = null;
        String rez = "";
        if (audPth == null)
            return "";
        final ContentResolver resolver = context.getContentResolver();
        Uri uri;
        String selection;
        String[] selectionArgs;
        if (audPth.startsWith("content://media/")) {
            uri = Uri.parse(audPth);
            selection = null;
            selectionArgs = null;
        } else {
            uri = MediaStore.Audio.Media.getContentUriForPath(audPth);
            selection = MediaStore.Audio.Media.DATA + "=?";
            selectionArgs = new String[]{audPth};
        }
        try {
            cackCursor = resolver.query(uri, cols, selection, selectionArgs, null);
            if (cackCursor != null) {
                if (cackCursor.getCount() == 0) {
                    cackCursor.close();
                } else {
                    // Only the first matching row is used. Column 1 is DATA because cols was split
                    // into [_ID, DATA].
                    cackCursor.moveToNext();
                    rez = cackCursor.getString(1);
                }
            }
        } catch (final Exception e) {
        }
        if (cackCursor != null) {
            cackCursor.close();
        }
        return rez;
    }

    /**
     * Reads the minimum track length setting in seconds and returns it in milliseconds, e.g. a
     * stored 30 becomes 30000. Returns 0, meaning no minimum, when unset or on any error; every
     * duration filter in this class is skipped at 0.
     */
    public static int getMinDurationMs(final Context context) {
        try {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            }
            // The stored int is turned into a string and parsed back, so the result equals the
            // stored value. The preference key comes from a string resource, not a literal.
            final String excludedSeconds = prefs.getInt(context.getResources().getString(R.string.key_excld_sec), 0) + "";
            return 1000 * Integer.parseInt(excludedSeconds);//to convert ms
        } catch (Exception npe) {
            npe.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads the excluded-folder list written by toggleExcludedDir. Returns null when nothing was
     * ever saved under key_exclud_dir, and a list, possibly empty, otherwise.
     */
    public static ArrayList<String> getExcludedDirs(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> excludedFiles = null;
        try {
            String serialized = prefs.getString("key_exclud_dir", null);
            if (serialized == null)
                return null;
            else {
                // StringTokenizer treats each of the two characters in the delimiter string as a
                // separate delimiter and drops empty tokens. A folder path containing either
                // character would therefore be split, and an empty saved string gives an empty
                // list.
                StringTokenizer st = new StringTokenizer(serialized, "\u00f3\u0178");
                excludedFiles = new ArrayList<>();
                // countTokens is taken up front and hasMoreTokens is checked on each step, so the
                // loop never reads past the last token.
                int sz = st.countTokens();
                for (int i = 0; i < sz; i++) {
                    if (st.hasMoreTokens())
                        excludedFiles.add(st.nextToken());
                }
            }
        } catch (Exception npe) {
        }
        return excludedFiles;
    }

    /**
     * Appends one DATA NOT LIKE condition per excluded folder to where, joined by AND, with a
     * leading AND only when prependAND is set. Adds nothing when no folders are excluded. Callers
     * pass true when where already holds a condition, so the appended text continues the clause
     * rather than starting it.
     */
    public static void appendExcludedDirsFilter(final Context context, final StringBuilder where, final boolean prependAND) {
        String[] mAudioExcludedDirs = null;
        ArrayList<String> excludedFiles;
        excludedFiles = getExcludedDirs(context);
        try {
            if (excludedFiles != null && excludedFiles.size() > 0) {
                mAudioExcludedDirs = new String[excludedFiles.size()];
                for (int y = 0; y < mAudioExcludedDirs.length; ++y) {
                    mAudioExcludedDirs[y] = excludedFiles.get(y);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int len = mAudioExcludedDirs != null ? mAudioExcludedDirs.length : 0;
        if (mAudioExcludedDirs != null && len > 0) {
            if (prependAND)
                where.append(" AND ");
            // For folders /x and /y with prependAND, this produces: AND _data NOT LIKE '/x/%' AND
            // _data NOT LIKE '/y/%'. The trailing slash means /xy is not matched, while files in
            // subfolders of /x are. appendEscapedSQLString doubles any quote inside a path before
            // the wildcard is added.
            for (int i = 0; i < len; i++) {
                where.append(MediaStore.Audio.Media.DATA + " NOT LIKE ");
                DatabaseUtils.appendEscapedSQLString(where, mAudioExcludedDirs[i]);
                // replace the closing quote so the directory matches as a prefix
                where.deleteCharAt(where.length() - 1);
                where.append("/%'");
                if (len > 1 && i < len - 1)
                    where.append(" AND ");
            }
        }
        final String noMedia = where.toString();
    }

    /**
     * Reads the ascending flag for songs, albums, artists or the queue from the sortprefv2 file. A
     * type not handled, or any error, gives true (ascending).
     */
    public static boolean isSortAscending(final Context context, final int sortType) {
        final SharedPreferences prefs;
        boolean value = true;
        try {
            prefs = context.getSharedPreferences("sortprefv2", Context.MODE_PRIVATE);
            switch (sortType) {
                case 99: // songs
                    value = prefs.getBoolean("key_songasc", true);
                    break;
                case 101: // albums
                    value = prefs.getBoolean("key_albumasc", true);
                    break;
                case 100: // artists
                    value = prefs.getBoolean("key_artistasc", true);
                    break;
                case 97: // queue
                    value = prefs.getBoolean("key_queueasc", true);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same idea for detail lists, using keys separate from isSortAscending. Types other than 100,
     * 101 and 110, such as 96, get the default true.
     */
    public static boolean isDetailSortAscending(final Context context, final int sortType) {
        final SharedPreferences prefs;
        boolean value = true;
        try {
            prefs = context.getSharedPreferences("sortprefv2", Context.MODE_PRIVATE);
            if (sortType == 100)
                value = prefs.getBoolean("key_artist_detasc", true);
            else if (sortType == 101)
                value = prefs.getBoolean("key_album_detasc", true);
            else if (sortType == 110)
                value = prefs.getBoolean("key_year_detasc", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Maps file paths to audio ids in one query with one placeholder per path, e.g. three paths
     * give DATA IN (?,?,?) bound to the array itself. Paths missing from MediaStore or inside an
     * excluded folder are dropped, so the result can be shorter than the input and follows the
     * provider's row order, not the input order.
     */
    public static long[] getSongIdsForPaths(final Context context, final String[] idStringList) {
        final long[] songids;
        if (idStringList == null)
            return noLongs;
        if (idStringList.length < 1)
            return noLongs;
        try {
            final StringBuilder selection = new StringBuilder();
            selection.append(MediaStore.Audio.Media.DATA + " IN (" + TextUtils.join(",", Collections.nCopies(idStringList.length, "?")) + ")");
            final String[] projection = new String[]{MediaStore.Audio.Media._ID};
            appendExcludedDirsFilter(context, selection, true);
            String noMedia = selection.toString();
            final Cursor c = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection.toString(),
                    idStringList, null);
            // A null cursor returns null here, while null or empty input and errors return
            // noLongs, so callers must handle both.
            if (c == null) {
                return null;
            }
            int limit = c.getCount();
            songids = new long[limit];
            if (c.moveToFirst()) {
                final int idx = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                for (int i = 0; i < limit; i++) {
                    songids[i] = c.getLong(idx);
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            return noLongs;
        }
        return songids;
    }

    /**
     * Looks up the DATA path for one audio id. Returns null when the id has no row or when
     * queryMedia returns null. The id is a long, so it is concatenated into the selection without
     * binding.
     */
    public static String getSongPath(final Context context, final long id) {
        String path = null;
        final String[] cols = new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE
        };
        final String where = MediaStore.Audio.Media._ID + "=" + id;
        final Cursor c = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where,
                null, null);
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return path;
    }

    /**
     * Current playback speed from the service, or 1.0 when the service is not bound or the call
     * fails.
     */
    public static float getSpeed() {
        if (service != null) {
            try {
                return service.getSpeed();
            } catch (Exception e) {
                return 1.0f;
            }
        }
        return 1.0f;
    }

    /**
     * Returns a cursor of songs added within the last N weeks, newest first. N comes from numweeks
     * (default 2) in the preference file named after the package. The music-only flag, the minimum
     * duration and the excluded folders are applied in that order.
     */
    public static Cursor getRecentlyAddedCursor(final Context context) {
        final StringBuilder where = new StringBuilder();
        Cursor c = null;
        try {
            final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            int weeks = prefs.getInt("numweeks", 2);//read 2 weeks from prefs
            // limit to files added in the last n weeks
            final long OneWeek = 60 * 60 * 24 * 7;
            // DATE_ADDED is in seconds, so the clock is divided by 1000. One week is 604800 s, so
            // with 2 weeks the cutoff is now minus 1209600 s.
            final long X = System.currentTimeMillis() / 1000 - OneWeek * weeks;
            if (isMusicOnly((context)))
                where.append(MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND " + MediaStore.Audio.Media.DATE_ADDED + ">" + X);
            else
                where.append(MediaStore.Audio.Media.DATE_ADDED + ">" + X);
            // where always holds the DATE_ADDED test at this point, so the duration and
            // excluded-folder parts can always be prefixed with AND.
            final int duration = getMinDurationMs(context);
            if (duration > 0)
                where.append(" AND " + MediaStore.Audio.Media.DURATION + " > " + duration);
            appendExcludedDirsFilter(context, where, true);
            final String whereClause = where.toString();
            c = MusicUtils.queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, whereClause, null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");
            if (c == null) {
                return null;
            }
            return c;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns a cursor of songColumns for the given ids, ordered by duration; null or empty input
     * returns null. The ids are written straight into an IN list, e.g. [5, 9, 12] gives _id IN
     * (5,9,12).
     */
    public static Cursor getSongsByIdsCursor(final Context context, final Long[] ids) {
        if (ids == null) {
            return null;
        }
        if (ids.length < 1)
            return null;
        final StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < ids.length; i++) {
            where.append(ids[i]);
            if (i < ids.length - 1) {
                where.append(",");
            }
        }
        where.append(")");
        Cursor c = null;
        c = MusicUtils.queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicUtils.songColumns,
                where.toString(), null, MediaStore.Audio.Media.DURATION);
        return c;
    }

    /**
     * Returns the songs of one artist, album, composer or year (catType 100, 101, 96 or 110).
     * catName is bound to the single placeholder, the minimum duration is added, and the result is
     * sorted by that type's detail sort order. Excluded folders are always appended with a leading
     * AND, which relies on the category test coming first.
     */
    public static Cursor getCategorySongsCursor(Context context, String catName, int catType) {
        final StringBuilder where = new StringBuilder();
        final String id = catName;
        final String[] selectionArgs = new String[]{id};
        final int duration = getMinDurationMs(context);
        String sortOrder = null;
        switch (catType) {
            case 100: // artist
                if (duration > 0)
                    where.append(MediaStore.Audio.Media.ARTIST_ID + "=?" + " AND " + MediaStore.Audio.Media.DURATION + " > " + duration);
                else
                    where.append(MediaStore.Audio.Media.ARTIST_ID + "=? ");
                sortOrder = getDetailSortOrder(context, catType);
                break;
            case 101: // album
                if (duration > 0)
                    where.append(MediaStore.Audio.Media.ALBUM_ID + "=?" + " AND " + MediaStore.Audio.Media.DURATION + " > " + duration);
                else
                    where.append(MediaStore.Audio.Media.ALBUM_ID + "=? ");
                sortOrder = getDetailSortOrder(context, catType);
                break;
            case 96: // composer
                if (duration > 0)
                    where.append(MediaStore.Audio.Media.COMPOSER + "=?" + " AND " + MediaStore.Audio.Media.DURATION + " > " + duration);
                else
                    where.append(MediaStore.Audio.Media.COMPOSER + "=? ");
                sortOrder = getDetailSortOrder(context, catType);
                break;
            case 110: // year
                if (duration > 0)
                    where.append(MediaStore.Audio.Media.YEAR + "=?" + " AND " + MediaStore.Audio.Media.DURATION + " > " + duration);
                else
                    where.append(MediaStore.Audio.Media.YEAR + "=? ");
                sortOrder = getDetailSortOrder(context, catType);
                break;
        }

        appendExcludedDirsFilter(context, where, true);
        final String whereClause = where.toString();
        final Cursor c = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, whereClause,
                selectionArgs, sortOrder);
        if (c == null) {
            return null;
        }
        return c;
    }

    /**
     * Returns the songs of one genre through the genre-members URI, sorted by that table's default
     * order. Each song needs a non-empty title and, when a minimum is set, a longer duration. No
     * excluded-folder filter is applied here.
     */
    public static Cursor getGenreSongsCursor(Context context, long genreId) {
        final StringBuilder where = new StringBuilder();
        int duration = getMinDurationMs(context);
        // The duration test comes first with a trailing AND, so the title test always ends the
        // clause, e.g. duration > 30000 AND title!=''.
        if (duration > 0)
            where.append(MediaStore.Audio.Media.DURATION + " > " + duration + " AND ");
        where.append(MediaStore.Audio.Media.TITLE + "!=''");
        final Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                songColumns, where.toString(), null,
                MediaStore.Audio.Genres.Members.DEFAULT_SORT_ORDER);

        return c;
    }

    /**
     * Returns a one-row cursor with the tag fields of a song id. A null id or a failed query
     * returns null, and the caller owns and must close the cursor.
     */
    public static Cursor getSongDetailsCursor(Context context, Long id) {
        if (id == null)
            return null;
        final String[] cols = new String[]{
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR
                , MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.COMPOSER
                , MediaStore.Audio.Media.DURATION
        };
        try {
            final String where = MediaStore.Audio.Media._ID + "=" + id;
            Cursor c = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);
            return c;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches DATA exactly with the path bound as an argument, so quotes in the path need no
     * escaping. openTagEditor uses it to recover a song id from a path.
     */
    public static Cursor getSongCursorForPath(Context context, String path) {
        try {
            final String[] cols = new String[]{
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR
                    , MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.COMPOSER
                    , MediaStore.Audio.Media.DURATION
            };
            final String where = MediaStore.Audio.Media.DATA + "=?";
            final Cursor c = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where,
                    new String[]{path}, null);
            return c;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies one id per row into a long[] the size of the cursor, starting at the first row.
     * Afterwards the cursor is positioned past its last row. It prefers a column named audio_id
     * and falls back to _ID.
     */
    public static long[] getSongIds(Cursor mCursor) {
        if (mCursor == null)
            return noLongs;
        int len = mCursor.getCount();
        long[] list = new long[len];
        mCursor.moveToFirst();
        int colIdx;
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when audio_id is absent, and
            // that exception selects the _ID fallback.
            colIdx = mCursor.getColumnIndexOrThrow("audio_id");
        } catch (Exception ex) {
            colIdx = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        for (int i = 0; i < len; i++) {
            list[i] = mCursor.getLong(colIdx);
            mCursor.moveToNext();
        }
        return list;
    }

    /**
     * Returns the ids of songs for several artists (type 100) or albums (101), with one
     * placeholder per id and excluded folders removed. The minimum duration is not applied. A
     * cursor with no rows is closed and gives noLongs.
     */
    public static long[] getSongIdsByArtistOrAlbum(Context context, String[] idStringList, int type) {
        if (idStringList == null)
            return noLongs;
        final StringBuilder where = new StringBuilder();
        switch (type) {
            case 100: // artist
                where.append(MediaStore.Audio.Media.ARTIST_ID + " IN (" + TextUtils.join(",", Collections.nCopies(idStringList.length, "?")) + ")");
                break;
            case 101: // album
                where.append(MediaStore.Audio.Media.ALBUM_ID + " IN (" + TextUtils.join(",", Collections.nCopies(idStringList.length, "?")) + ")");
                break;
        }
        final String[] projection = new String[]{MediaStore.Audio.Media._ID};
        //remove excluded dirs
        appendExcludedDirsFilter(context, where, true);
        Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where.toString(), idStringList, null);
        if (cursor != null) {
            int colIdx = cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int len = cursor.getCount();
            long[] list = new long[len];
            if (cursor.moveToFirst() == true) {
                for (int i = 0; i < len; i++) {
                    list[i] = cursor.getLong(colIdx);
                    cursor.moveToNext();
                }
            } else {
                cursor.close();
                return noLongs;
            }
            return list;
        } else {
            return noLongs;
        }
    }

    /**
     * Returns the ids of an album's songs in TRACK order with case-insensitive collation, applying
     * the minimum duration and the excluded folders. noLongs is returned only when the query
     * itself yields no cursor.
     */
    public static long[] getAlbumSongIds(Context context, String id) {
        final String[] ccols = new String[]{MediaStore.Audio.Media._ID}
                ;
        int duration = getMinDurationMs(context);

        StringBuilder where = new StringBuilder();
        if (duration > 0)
            where.append(MediaStore.Audio.Media.ALBUM_ID
                    + "=?" + " AND " + MediaStore.Audio.Media.DURATION + " > " + duration);
        else
            where.append(MediaStore.Audio.Media.ALBUM_ID
                    + "=? ");
        //remove excluded dirs
        appendExcludedDirsFilter(context, where, true);
        final Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ccols,
                where.toString(), new String[]{id}, MediaStore.Audio.Media.TRACK
                        + " COLLATE NOCASE ");
        if (cursor != null) {
            int len = cursor.getCount();
            long[] list = new long[len];
            if (cursor.moveToFirst()) {
                int colIdx;
                try {
                    colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                } catch (IllegalArgumentException ex) {
                    colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                }
                for (int i = 0; i < len; i++) {
                    list[i] = cursor.getLong(colIdx);
                    cursor.moveToNext();
                }
            }
            return list;
        }
        return noLongs;
    }

    /**
     * Returns the ids of one artist's songs in TRACK order, applying the minimum duration. Unlike
     * getAlbumSongIds, it adds no excluded-folder filter.
     */
    public static long[] getArtistSongIds(Context context, String id) {
        final String[] ccols = new String[]{MediaStore.Audio.Media._ID,};
        final int duration = getMinDurationMs(context);
        // The duration form of the selection is always built but is passed only when duration > 0;
        // otherwise the bare ARTIST_ID test is used.
        final String where = MediaStore.Audio.Media.ARTIST_ID
                + "=?" + " AND " + MediaStore.Audio.Media.DURATION + " > " + duration;
        final Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ccols,
                duration > 0 ? where : MediaStore.Audio.Media.ARTIST_ID + "=? ", new String[]{id}, MediaStore.Audio.Media.TRACK);

        if (cursor != null) {
            int len = cursor.getCount();
            long[] list = new long[len];
            cursor.moveToFirst();
            int colIdx;
            try {
                colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            } catch (IllegalArgumentException ex) {
                colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
            for (int i = 0; i < len; i++) {
                list[i] = cursor.getLong(colIdx);
                cursor.moveToNext();
            }
            return list;
        }
        return noLongs;
    }

    /**
     * Reads _ID from every row of any cursor, such as an adapter's. Any failure, including a
     * missing _ID column, gives noLongs.
     */
    public static long[] getIdsFromCursor(Cursor cursor) {
        try {
            if (cursor == null) {
                return noLongs;
            } else {
                int mItemLength = cursor.getCount();
                int colIdx;
                long[] list = new long[mItemLength];
                cursor.moveToFirst();
                try {
                    colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                } catch (IllegalArgumentException ex) {
                    colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                }
                for (int i = 0; i < mItemLength; i++) {
                    list[i] = cursor.getLong(colIdx);
                    cursor.moveToNext();
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return noLongs;
        }
    }

    /**
     * Reads _ID at each listed position and keeps the list's order, e.g. positions [4, 0] give the
     * ids of rows 4 and then 0. A position outside the cursor, or a null cursor, throws inside the
     * try and gives noLongs.
     */
    public static long[] getIdsAtPositions(Cursor cursor, List<Integer> selectedItemPositions) {
        try {
            if (selectedItemPositions == null)
                return noLongs;

            int colIdx;
            int len = selectedItemPositions.size();
            long[] list = new long[selectedItemPositions.size()];
            cursor.moveToFirst();

            try {
                colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            } catch (IllegalArgumentException ex) {
                colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
            for (int i = 0; i < len; i++) {
                cursor.moveToPosition(selectedItemPositions.get(i));
                list[i] = cursor.getLong(colIdx);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return noLongs;
        }
    }

    /**
     * Returns the ids from a genre's member rows, read from the _ID column. Unlike
     * getGenreSongsCursor, it applies no duration or title filter.
     */
    public static long[] getGenreSongIds(final Context context, final long genreId) {
        final String[] ccols = new String[]
                {MediaStore.Audio.Genres.Members._ID}
                ;
        final Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", (genreId));

        final Cursor c;
        c = context.getContentResolver().query(uri, ccols, null, null, null);
        if (c != null) {
            int len = c.getCount();
            long[] list = new long[len];
            c.moveToFirst();
            int colIdx;
            try {
                colIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            } catch (IllegalArgumentException ex) {
                colIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
            for (int i = 0; i < len; i++) {
                list[i] = c.getLong(colIdx);
                c.moveToNext();
            }
            c.close();
            return list;
        }
        return noLongs;
    }

    /**
     * Concatenates the songs of each selected genre in selection order. It goes through
     * getGenreSongsCursor, so that method's duration and title filters apply, and a song in two
     * selected genres appears twice. Column 0 is the first entry of songColumns.
     */
    public static long[] getGenreSongIdsForGenres(final Context context, ArrayList<Long> mArraySelectedGenre) {
        final ArrayList<Long> idList = new ArrayList<>();
        for (int i = 0; i < mArraySelectedGenre.size(); i++) {
            Cursor cursor = getGenreSongsCursor(context, mArraySelectedGenre.get(i));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        idList.add(cursor.getLong(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        int len = idList.size();
        if (len > 0) {
            long[] list = new long[len];
            for (int i = 0; i < len; i++) {
                list[i] = idList.get(i);
            }
            return list;
        } else {
            return noLongs;
        }
    }

    /**
     * Like getSongIdsByArtistOrAlbum, but for composers (96) or years (110), with one placeholder
     * per value. Here the minimum duration is also applied, before the excluded folders.
     */
    public static long[] getSongIdsByYearOrComposer(Context context, String[] selectionArgs1, int type) {
        if (selectionArgs1 == null)
            return noLongs;
        final StringBuilder where = new StringBuilder();
        switch (type) {
            case 96: // composer
                where.append(MediaStore.Audio.Media.COMPOSER + " IN (" + TextUtils.join(",", Collections.nCopies(selectionArgs1.length, "?")) + ")");
                break;
            case 110: // year
                where.append(MediaStore.Audio.Media.YEAR + " IN (" + TextUtils.join(",", Collections.nCopies(selectionArgs1.length, "?")) + ")");
                break;
        }
        final int duration = getMinDurationMs(context);
        if (duration > 0)
            where.append(" AND " + MediaStore.Audio.Media.DURATION + " > " + duration);
        final String ccols[] = new String[]{MediaStore.Audio.Media._ID};
        //remove excluded dirs
        appendExcludedDirsFilter(context, where, true);
        final Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ccols,
                where.toString(), selectionArgs1, null);
        if (cursor != null) {
            int colIdx = cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int mLength = cursor.getCount();
            long[] list = new long[mLength];
            if (cursor.moveToFirst() == true) {
                for (int i = 0; i < mLength; i++) {
                    list[i] = cursor.getLong(colIdx);
                    cursor.moveToNext();
                }
            } else {
                return noLongs;
            }
            return list;
        } else {
            return noLongs;
        }
    }

    /**
     * Builds the ORDER BY for a list type: the saved column string, or a title, artist or album
     * default with NOCASE collation, plus DESC when descending. Type 107 returns the saved
     * playlist order as is, with no direction. Unknown types return null, which leaves the
     * provider's default order.
     */
    public static String getSortOrder(final Context context, final int type) {
        String sortOrder = null;
        final SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("sortprefv2", Context.MODE_PRIVATE);
            String asc = isSortAscending(context, type) ? "" : " DESC";

            if (type == 97) {
                sortOrder = prefs.getString("key_queuesort", null) + asc;
            } else if (type == 107) {
                sortOrder = prefs.getString("key_playlistdetails", MediaStore.Audio.Playlists.Members.PLAY_ORDER);//default playorder
            } else if (type == 99) {
                // For example, songs with no saved sort and descending set give: title COLLATE
                // NOCASE  DESC, with a double space between the two parts.
                sortOrder = prefs.getString("key_songsort", MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ") + asc;
            } else if (type == 100) {
                sortOrder = prefs.getString("key_artistsort", MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE ") + asc;
            } else if (type == 101) {
                sortOrder = prefs.getString("key_albumsort", MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE ") + asc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortOrder;
    }

    /**
     * Runs a menu action on a list of ids and then calls callback.onResult(-1). A null list
     * returns without calling back. An empty list calls back and shows a toast before any menu id
     * is checked. Menu ids not listed do nothing and do not call back.
     */
    public static void handleAction(final Context context, final long[] mAudioList, final int menuId, final boolean isMenuCall, final ActionCallback callback) {
        if (mAudioList == null) {
            return;
        }
        if (mAudioList.length < 1) {
            callback.onResult(-1);
            Toast.makeText(context, context.getString(R.string.emptyplaylist), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (menuId) {
            case R.id.action_play:
                // Play is posted to a Handler on the calling thread's Looper, so it runs after the
                // current message; new Handler() therefore needs a Looper on this thread. The
                // other branches, and the empty-list path, call callback directly, so callers must
                // pass a non-null one.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        playAll(context, mAudioList, 0);
                        if (callback != null) {
                            callback.onResult(-1);
                        }
                    }
                });
                break;
            case R.id.action_playnextc:
                // The how value is only passed through to the service's enqueueList. This item
                // uses 2 and R.id.action_addtoqueue uses 3.
                enqueue(context, mAudioList, 2);
                callback.onResult(-1);
                break;
            case R.id.action_addtoqueue:
                enqueue(context, mAudioList, 3);
                callback.onResult(-1);
                break;
            case R.id.action_send:
                shareSongs(context, mAudioList, isMenuCall);
                callback.onResult(-1);
                break;
            case R.id.action_delete:
                // The cast requires context to be an Activity. deleteSongs itself only starts
                // another activity.
                deleteSongs((Activity) context, mAudioList);
                callback.onResult(-1);
                break;
            case R.id.action_addtoplaylist:
                PlaylistUtils.addToPlaylist(context, mAudioList);
                callback.onResult(-1);
                break;
        }
    }

    public static float getPitch() {
        if (service != null) {
            try {
                return service.getPitch();
            } catch (Exception e) {
                return 1.0f;
            }
        }
        return 1.0f;
    }

    /**
     * Stores a resume point on a new background thread, then immediately shows a toast and posts
     * the audbook EventBus event. Neither the toast nor the event waits for the insert, and an
     * insert error is only logged.
     */
    public static void saveBookmark(final Context context, final long songId, final long albumId, final String title, final long progress, final long duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The saved timestamp is taken when the thread runs, not when saveBookmark is
                // called.
                try {
                    (AppDatabase.getInstance(context).playbackDao()).insertAudioBooks(new AudioBookEntity(songId
                            , albumId, title, progress, System.currentTimeMillis(), duration));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        Toast.makeText(context, context.getString(R.string.saved_bookmark), Toast.LENGTH_LONG).show();
        EventBus.getDefault().post("audbook");
    }

    /**
     * Returns the menu item id saved by saveSortOrder for the sort choice of songs (99), albums
     * (101) or artists (100). Any other type, an unset value or an error gives
     * R.id.action_defaulto.
     */
    public static int getSavedItemId(final Context context, final int type) {
        final SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("sortprefv2", Context.MODE_PRIVATE);
            if (type == 99) {
                int id = prefs.getInt("key_songitmid", R.id.action_defaulto);
                return id;
            } else if (type == 101) {
                int id = prefs.getInt("key_albmitmid", R.id.action_defaulto);
                return id;
            } else if (type == 100) {
                int id = prefs.getInt("key_artstitmid", R.id.action_defaulto);
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.id.action_defaulto;//default
    }

    /**
     * Hands the list to the service's queue and does nothing when the service is not bound. The
     * toast reports list.length, whatever the service does with the list.
     */
    public static void enqueue(Context context, final long[] list, final int how) {
        if (service == null) {
            return;
        }
        try {
            service.enqueueList(list, how);
            Toast.makeText(context,
                    String.format(context.getResources().getString(R.string.songs_add_playlist), list.length),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses exact string comparison against the saved list. A subfolder of an excluded folder, or
     * the same path with a trailing slash, is not reported as excluded, even though
     * appendExcludedDirsFilter's prefix match does filter out files in subfolders.
     */
    public static boolean isExcludedDir(final Context context, final String dirPth) {
        final ArrayList<String> dirs = getExcludedDirs(context);
        if (dirs != null) {
            if (dirs.contains(dirPth)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the playback service and binds to it through a ContextWrapper around the hosting
     * activity, or its parent when it is embedded. bindService with flags 0 does not auto-create
     * the service, so the startService call just before is what makes it exist. On success the
     * connection is recorded and a token for unbindFromService is returned; any failure returns
     * null.
     */
    public static final ServiceToken bindToService(final Activity context,
                                                   final ServiceConnection callback) {
        try {
            Activity realActivity = context.getParent();
            if (realActivity == null) {
                realActivity = context;
            }
            final ContextWrapper contextWrapper = new ContextWrapper(realActivity);
            contextWrapper.startService(new Intent(contextWrapper, MediaPlaybackService.class));
            final ServiceConnectionWrapper connectionWrapper = new ServiceConnectionWrapper(callback);
            // If bindService returns false, nothing is recorded and the method falls through to
            // return null.
            if (contextWrapper.bindService((new Intent()).setClass(contextWrapper, MediaPlaybackService.class),
                    connectionWrapper, 0)) {
                serviceConnections.put(contextWrapper, connectionWrapper);
                return new ServiceToken(contextWrapper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the music-only flag from the default preferences, or false when unset or on error.
     */
    public static Boolean isMusicOnly(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return prefs.getBoolean("showmusiconly", false);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns true when the service reports that WRITE_SETTINGS is not needed or the system
     * already grants it. Otherwise it opens the permission activity with what_permission 2423 and
     * returns false, so the caller should stop and let the user retry.
     */
    public static boolean canWriteSettings(final Context context) {
        if (MediaPlaybackService.needsWriteSettings) {
            if (Settings.System.canWrite(context)) {
                return true;
            }
            Intent intent = new Intent(new Intent(context, Activity_permission.class));
            Bundle extra = new Bundle();
            extra.putInt("what_permission", 2423);
            intent.putExtras(extra);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Formats a duration in seconds, using the short resource format under 3600 s and the long one
     * from 3600 s up. All five arguments are always supplied and the format picks the ones it
     * uses, e.g. 3725 s fills [1, 62, 2, 3725, 5].
     */
    public static final String makeTimeString(final Context context, final long secs) {
        String durationformat = context.getString(secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong);
        // The shared builder is cleared first because formatter appends to it. Because the buffers
        // are static, this must be called from one thread at a time.
        formatBuilder.setLength(0);
        final Object[] timeArgs = formatArgs;
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;
        return formatter.format(durationformat, timeArgs).toString();
    }

    /**
     * Opens the audio editor for a song after checking that its file exists and passes
     * MediaUtils.isAudioFile, then pauses playback. getSongInfo returns [artist, title, path,
     * album], all null when the id has no row, and a null path leads to the file-not-found toast.
     */
    public static void openAudioEditor(Context ctx, long id) {
        try {
            String[] info = getSongInfo(ctx, id);
            if (info[2] == null || !(new File(info[2])).exists()) {
                Toast.makeText(ctx,
                        ctx.getResources().getString(R.string.filenotfound),
                        Toast.LENGTH_LONG).show();
                return;
            }
            String track = info[2];
            if (!MediaUtils.isAudioFile(track)) {
                Toast.makeText(ctx,
                        ctx.getResources().getString(R.string.filenotsupport),
                        Toast.LENGTH_LONG).show();
                return;
            }
            String title = info[1];
            String artist = info[0];
            Bundle args = new Bundle();
            args.putString("url", track);
            args.putString("title", title);
            int overlayColor = MediaUtils.overlayColor;
            args.putString("artist", artist);
            ctx.startActivity(new Intent(ctx, AudioEditor.class).putExtras(args));
            pauseIfPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Millisecond variant of makeTimeString. Values below 1 give an empty string, and others are
     * truncated to whole seconds, e.g. 125999 ms becomes makeTimeString(125).
     */
    public static final String makeShortTimeString(final Context context, long millis) {
        if (millis < 1)
            return "";
        try {
            return makeTimeString(context, millis / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Hands deletion to another activity by passing the ids under items and operation code 502
     * under oprtn; nothing is deleted here.
     */
    public static void deleteSongs(final Activity context, final long[] list) {
        try {
            final Bundle b = new Bundle();
            b.putLongArray("items", list);
            b.putInt("oprtn", 502);
            Intent ringcuttr = new Intent();
            ringcuttr.setClass(context, fayalaccessaudio.class);
            ringcuttr.putExtras(b);
            context.startActivity(ringcuttr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only if the service reports that it is playing, and logs any error.
     */
    public static boolean pauseIfPlaying() {
        if (service == null) {
            return false;
        }
        try {
            if (service.isPlaying()) {
                service.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the tag editor for a song given its id, its path or both, filling in the missing one
     * from MediaStore. Nothing happens when neither is given. Only files ending in .mp3, .ogg,
     * .wav, .m4a or .flac, in any case, are accepted; others show a toast.
     */
    public static void openTagEditor(Context context, long songid, String pth) {
        if (pth == null && songid < 1)
            return;

        try {
            Bundle extra = new Bundle();

            // Path only: looks up the id. If the file is not in MediaStore yet, a single-file scan
            // broadcast is sent, and the editor still opens with the id below 1.
            if (!(songid > 0) && pth != null) {
                Cursor cursor = getSongCursorForPath(context, pth);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        songid = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    }
                    cursor.close();
                }
                if (songid < 1) {
                    scanFile(context, new File(pth), false);
                }
            } else if (pth == null && songid > 0) {
                // Id only: reads DATA from the details cursor. If the row is missing, pth stays
                // null and the extension check below rejects it.
                Cursor cursor = getSongDetailsCursor(context, songid);

                if (cursor != null) {
                    if (cursor.moveToFirst())
                        pth = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                    cursor.close();
                }
            }
            boolean supported = false;

            if (pth != null) {
                String supportedExtns[] = {".mp3", ".ogg", ".wav", ".m4a", ".flac"};
                int overlayColor = MediaUtils.overlayColor;
                try {
                    // Lowercased with the default locale so that .MP3 matches .mp3.
                    String lowerPth = pth.toLowerCase(Locale.getDefault());
                    // Check if it has a supported extension
                    for (String extn : supportedExtns) {
                        if (lowerPth.endsWith(extn))
                            supported = true;
                    }
                } catch (Exception npex) {
                    npex.printStackTrace();
                }
            }
            if (!supported) {
                Toast.makeText(context, context.getResources().getString(R.string.filenotsupport), Toast.LENGTH_LONG).show();
                return;
            }

            extra.putLong("song_id", songid);
            extra.putString("song_PATH", pth);

            Intent e3 = new Intent();
            e3.setClass(context, Activity_EditTag.class);
            e3.putExtras(extra);
            context.startActivity(e3);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the cursor's rows as the queue, starting at position. getSongIds leaves the cursor
     * past its last row.
     */
    public static void playCursor(final Context context, final Cursor cursor, final int position) {
        playQueue(context, getSongIds(cursor), position, false, true);
    }

    /**
     * Reads one value per selected position as a string: the album _ID for type 101, the artist
     * _ID for 100, and column 0 otherwise. An empty cursor gives an array of nulls the size of the
     * selection; a null selection or an error gives null.
     */
    public static String[] getIdStringsAtPositions(Cursor cursor, List<Integer> selectedItemPositions, int type) {
        if (selectedItemPositions == null)
            return null;
        try {
            int colIdx;
            int len = selectedItemPositions.size();
            String[] list = new String[selectedItemPositions.size()];
            if (cursor.moveToFirst() == true) {

                switch (type) {
                    case 101:
                        colIdx = cursor.getColumnIndex(MediaStore.Audio.Albums._ID)//for only album IDs
                        ;
                        break;
                    case 100:
                        colIdx = cursor.getColumnIndex(MediaStore.Audio.Artists._ID)//for only artist ids
                        ;
                        break;
                    default:
                        colIdx = 0;

                }
                for (int i = 0; i < len; i++) {
                    cursor.moveToPosition(selectedItemPositions.get(i));
                    String colval = cursor.getString(colIdx);
                    list[i] = colval;
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plays list from position without shuffle, starting playback at once.
     */
    public static void playAll(final Context context, final long[] list, final int position) {
        playQueue(context, list, position, false, true);
    }

    /**
     * Returns -1 when the service is not bound or the call fails.
     */
    public static long getCurrentAlbumId() {
        if (service != null) {
            try {
                return service.getCurrentAlbumId();
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Loads list into the service queue and optionally starts it. With no service it posts
     * reconnect_ser on EventBus and returns, so this request is dropped rather than retried here.
     * An empty list shows the empty-playlist toast.
     */
    public static void playQueue(final Context context, final long[] list, int mPosition,
                                 boolean mShuffle, boolean primaryThread) {
        if (list == null) {
            return;
        }
        try {
            if (service == null) {
                EventBus.getDefault().post("reconnect_ser");
                return;
            }
            if (list.length == 0 || service == null) {
                Toast.makeText(context, context.getString(R.string.emptyplaylist), Toast.LENGTH_SHORT).show();
                return;
            }
            if (mShuffle) {
                service.setShuffleMode(1);
            }
            // If the requested index is already the current one, the current song id matches, and
            // the service queue equals list element by element, playback simply resumes without
            // reloading the queue.
            long oldId = getCurrentAudioId();
            int oldpos = service.getQueuePosition();
            // same queue and same song: just resume
            if (mPosition != -1 && oldpos == mPosition && oldId == list[mPosition]
                    && Arrays.equals(list, service.getQueue())) {
                service.play();
                return;
            }
            // The start index is -1 under shuffle, 0 for a negative position, and the position
            // otherwise; e.g. sortQueue's -1 without shuffle becomes 0.
            int tmpoldId = mShuffle ? -1 : mPosition < 0 ? 0 : mPosition;
            service.openQueue(list, tmpoldId);
            // When primaryThread is false the queue is loaded without calling play, as sortQueue
            // does.
            if (primaryThread)
                service.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the album id of a song, or -1 when the song is not found or on error.
     */
    public static long getAlbumIdForSong(Context context, long id) {
        try {
            final String[] ccols = new String[]
                    {MediaStore.Audio.Media.ALBUM_ID};
            final String where = MediaStore.Audio.Media._ID + "=" + id;
            final Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ccols,
                    where, null, MediaStore.Audio.Media.TRACK);
            if (cursor != null && cursor.moveToFirst()) {
                int colIdx;
                try {
                    colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                } catch (IllegalArgumentException ex) {
                    colIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                }
                return cursor.getLong(colIdx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Shows the preview dialog for one song id. context must be an AppCompatActivity; otherwise
     * the cast fails and the error is only logged.
     */
    public static void showSongPreview(Context context, long songId) {
        try {
            AudioPreviewFragment songPreviewFragment = new AudioPreviewFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putLong(MediaStore.Audio.Media._ID, songId);
            songPreviewFragment.setArguments(bundle1);
            songPreviewFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a cursor of all songs with the music-only flag, minimum duration and excluded
     * folders applied, in the saved song order. defStrt records whether where already holds a
     * condition, so the excluded-folder clause gets a leading AND only when needed. With neither
     * setting, where is empty or holds only the folder tests.
     */
    public static Cursor getAllSongsCursor(final Context context) {
        final StringBuilder where = new StringBuilder();
        int duration = getMinDurationMs(context);
        boolean defStrt;
        if (duration > 0) {
            // For example, music-only on with a 30 s minimum gives is_music != 0 AND duration >
            // 30000.
            if (isMusicOnly(context))
                where.append(MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND " + MediaStore.Audio.Media.DURATION + " > " + duration);
            else
                where.append(MediaStore.Audio.Media.DURATION + " > " + duration);
            defStrt = true;
        } else if (isMusicOnly((context))) {
            where.append(MediaStore.Audio.Media.IS_MUSIC + " != 0");
            defStrt = true;
        } else {
            defStrt = false;
        }
        String sortOrder = getSortOrder(context, 99);
        appendExcludedDirsFilter(context, where, defStrt);
        return queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, where.toString(), null, sortOrder);
    }

    /**
     * Handles the system play-from-search intent. The focus extra picks which fields the query is
     * matched against, and the matching songs play from the first. An empty query on the generic
     * focuses plays every song that passes the filters. If nothing matches, the id array is null
     * and playQueue returns without doing anything.
     */
    public static void onReceiveSearch(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getAction() != null) {
            // compareTo(...) == 0 here is plain string equality.
            if (intent.getAction().compareTo("android.media.action.MEDIA_PLAY_FROM_SEARCH") == 0) {
                final String focus = intent.getStringExtra("android.intent.extra.focus");
                final String query = intent.getStringExtra("query");
                final long[] list;
                // 98: any field, 99: title, 100: artist, 101: album
                if (focus == null)
                    list = query.isEmpty() ? getSongIdsForSearch(context, null, -1) : getSongIdsForSearch(context, query, 98);
                else if (focus.compareTo("vnd.android.cursor.item/*") == 0)
                    list = query.isEmpty() ? getSongIdsForSearch(context, null, -1) : getSongIdsForSearch(context, query, 98);
                else if (focus.compareTo("vnd.android.cursor.item/genre") == 0)
                    list = getSongIdsForSearch(context, query, 98);
                else if (focus.compareTo("vnd.android.cursor.item/artist") == 0)
                    list = getSongIdsForSearch(context, query, 100);
                else if (focus.compareTo("vnd.android.cursor.item/album") == 0)
                    list = getSongIdsForSearch(context, query, 101);
                else if (focus.compareTo("vnd.android.cursor.item/audio") == 0)
                    list = getSongIdsForSearch(context, query, 99);
                else if (focus.compareTo("vnd.android.cursor.item/playlist") == 0)
                    list = getSongIdsForSearch(context, query, 99);
                else
                    list = query.isEmpty() ? getSongIdsForSearch(context, null, -1) : getSongIdsForSearch(context, query, 98);

                playAll(context, list, 0);
            }
        }
    }

    /**
     * Returns the ids of songs that pass the music-only, duration and excluded-folder filters.
     * When query is non-null and searchType is not -1, it also needs a LIKE match on title (99),
     * artist (100), album (101) or any of the three (98). Returns null, not noLongs, when nothing
     * matches.
     */
    public static long[] getSongIdsForSearch(Context context, String query, final int searchType) {
        final int duration = getMinDurationMs(context);

        final StringBuilder where = new StringBuilder();
        boolean defStrt = false;
        if (duration > 0) {
            if (isMusicOnly(context))
                where.append(MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND " + MediaStore.Audio.Media.DURATION + " > " + duration);
            else
                where.append(MediaStore.Audio.Media.DURATION + " > " + duration);
            defStrt = true;
        } else if (isMusicOnly((context))) {
            where.append(MediaStore.Audio.Media.IS_MUSIC + " != 0");
            defStrt = true;
        }
        appendExcludedDirsFilter(context, where, defStrt);


        String[] mArgs1 = null;
        // The query is wrapped in % on both sides and bound as an argument, e.g. love becomes
        // %love%, so it matches anywhere in the field. Any % or _ in the query also act as LIKE
        // wildcards.
        if (query != null && searchType != -1) {
            // where can be empty when no filter is set, so AND is added only when something
            // precedes it.
            if (where.length() > 0)
                where.append(" AND ");
            final String mSearchString = "%" + query + "%";
            String[] mRawSearchFilterKeywords = new String[]{mSearchString, mSearchString, mSearchString};
            switch (searchType) {
                case 99:
                    where.append(MediaStore.Audio.Media.TITLE + " LIKE ?");
                    mArgs1 = new String[]{mSearchString};
                    break;
                case 100:
                    where.append(MediaStore.Audio.Media.ARTIST + " LIKE ?");
                    mArgs1 = new String[]{mSearchString};
                    break;
                case 101:
                    where.append(MediaStore.Audio.Media.ALBUM + " LIKE ?");
                    mArgs1 = new String[]{mSearchString};
                    break;
                case 98:
                    where.append("(" + MediaStore.Audio.Media.ALBUM + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST +
                            " LIKE ? OR " + MediaStore.Audio.Media.TITLE + " LIKE ?)");
                    mArgs1 = mRawSearchFilterKeywords;
                    break;
            }
        }

        String[] mCols = new String[]{
                MediaStore.Audio.Media._ID,};
        Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCols, where.toString(), mArgs1, null);
        try {
            if (cursor != null && cursor.getCount() != 0) {
                int len = cursor.getCount();
                long[] list = new long[len];
                // The cursor starts before the first row, so moveToNext comes before each read.
                for (int i = 0; i < len; i++) {
                    cursor.moveToNext();
                    list[i] = cursor.getLong(0);
                }
                return list;
            }
            return null;
        } finally {

            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * The query entry point for most helpers. Any Throwable from the query becomes null, so
     * callers cannot tell a failure from a missing resolver.
     */
    public static Cursor queryMedia(Context context, Uri mediaUri, String[] columns, String where, String[] whereArgs, String orderByAscending) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null)
                return resolver.query(mediaUri, columns, where, whereArgs, orderByAscending);
            else
                return null;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Returns the ids of songs under any of the given folders, subfolders included, minus excluded
     * folders and short tracks, sorted by path. Null or empty input gives noLongs.
     */
    public static long[] getSongIdsForDirs(Context context, String[] list) {
        final StringBuilder where = new StringBuilder();
        if (list == null) {
            return noLongs;
        }
        if (list.length < 1)
            return noLongs;
        // Each folder becomes a LIKE prefix, built the same way as in appendExcludedDirsFilter.
        // For example, two folders give (_data LIKE '/x/%' OR _data LIKE '/y/%').
        where.append("(");
        for (int i = 0; i < list.length; i++) {
            where.append(MediaStore.Audio.Media.DATA + " LIKE ");
            DatabaseUtils.appendEscapedSQLString(where, list[i]);
            where.deleteCharAt(where.length() - 1);
            where.append("/%'");
            if (list.length > 1 && i < list.length - 1) {
                where.append(" OR ");
            }
        }
        where.append(")");
        // The folder group is wrapped in parentheses so its ORs bind before the AND clauses
        // appended after it.
        appendExcludedDirsFilter(context, where, true);

        int duration = getMinDurationMs(context);
        if (duration > 0)
            where.append(" AND " + MediaStore.Audio.Media.DURATION + " > " + duration);
        final String[] mCursorCols = new String[]{MediaStore.Audio.Media._ID};
        final String whereClause = where.toString();
        final Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCursorCols, whereClause,
                null, MediaStore.Audio.Media.DATA);
        if (c != null) {
            int colIdx;
            int len = c.getCount();
            long[] list1 = new long[len];
            c.moveToFirst();
            try {
                colIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            } catch (IllegalArgumentException ex) {
                colIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }

            for (int i = 0; i < len; i++) {
                list1[i] = c.getLong(colIdx);
                c.moveToNext();
            }
            c.close();
            return list1;
        }
        return noLongs;
    }

    /**
     * With scanParent set, this scans every file in the same folder (or, for a folder, in that
     * folder) whose name ends in mp3 or wav.
     * Otherwise it asks the system scanner to scan just this file through a broadcast.
     */
    public static void scanFile(final Context context, File file, boolean scanParent) {
        try {
            if (scanParent && !scanning) {
                int j = 0;
                ArrayList<String> music = new ArrayList<>();
                // A file has its folder scanned, and a directory is scanned itself. Matching is on
                // the end of the path after toLowerCase, so uppercase extensions match and a name
                // ending in mp3 without a dot also counts.
                File parent = file.isDirectory() ? file : file.getParentFile();
                File[] files = parent.listFiles();
                if (files != null) {
                    for (File modfile : files) {
                        if (modfile != null && modfile.isFile()) {
                            String item = modfile.getAbsolutePath();
                            if (item != null &&
                                    (item.toLowerCase().endsWith("mp3") || item.toLowerCase().endsWith("wav"))) {
                                music.add(item);
                                j++;
                            }
                        }
                    }
                }
                if (j > 0)
                    MediaScannerConnection.scanFile(context, music.toArray(new String[j]), null, new MediaScannerConnection.OnScanCompletedListener() {

                        // onScanCompleted is called once for each scanned path, so scanning is
                        // reset after the first one finishes.
                        @Override
                        public void onScanCompleted(String p1, Uri p2) {
                            scanning = false;
                        }

                    });
            } else {
                // Asks the system scanner to index this one file; nothing waits for the result.
                Uri scanningfileuri = Uri.fromFile(file);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanningfileuri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Finds all audio under f's parent folder, sorted by path, and f's place in that list. Returns
     * (null, 0) when f does not exist and (null, -1) when the query finds nothing. Otherwise it
     * returns the ids plus f's index, which is -1 if f itself is not in MediaStore.
     */
    public static FileLocation getFolderSongs(Context context, File f) {
        if (!f.exists()) {
            return new FileLocation(null, 0);
        }
        String parentPth = f.getParent();
        final String pth = f.getAbsolutePath();
        final String[] projection = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA};
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.DATA + " LIKE ? ");
        // LIKE parent/% also matches files in subfolders, so they count in the list and in the
        // index. For example, rows /m/a.mp3, /m/b.mp3 and /m/sub/c.mp3 with f = /m/b.mp3 give
        // three ids and index 1.
        final String wilds = parentPth + "/%";
        appendExcludedDirsFilter(context, where, true);

        final Uri imediauri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(imediauri, projection, where.toString(), new String[]{wilds}, MediaStore.Audio.Media.DATA);
        int indexAudio = -1;

        int ct = 0;
        try {
            if (cursor != null && cursor.getCount() != 0) {
                int len = cursor.getCount();
                ArrayList<Long> mIdList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    cursor.moveToNext();
                    final File file = new File(cursor.getString(1));
                    final String path = file.getAbsolutePath();
                    if (pth.equals(path)) {
                        indexAudio = ct;
                    }
                    ct++;
                    mIdList.add(cursor.getLong(0));
                }
                long[] list = new long[mIdList.size()];
                for (int i = 0; i < mIdList.size(); i++) {
                    list[i] = mIdList.get(i);
                }
                return new FileLocation(list, indexAudio);
            } else {
                return new FileLocation(null, -1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shares the files behind audio ids, or video ids when isVideo is set, as FileProvider content
     * URIs and grants the receiving app read access. Rows whose file no longer exists are skipped.
     * One file uses ACTION_SEND with a single stream; any other count uses ACTION_SEND_MULTIPLE
     * with the list.
     */
    public static void shareSongs(final Context context, final long[] idlist, final boolean isVideo) {
        if (idlist == null) {
            return;
        }
        if (idlist.length < 1) {
            return;
        }
        Uri mainuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (isVideo)
            mainuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] proj = new String[]{MediaStore.MediaColumns.DATA};
        final StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < idlist.length; i++) {
            where.append(idlist[i]);
            if (i < idlist.length - 1) {
                where.append(",");
            }
        }
        where.append(")");
        final Cursor c = queryMedia(context, mainuri, proj, where.toString(), null, null);
        if (c != null) {
            ArrayList<Uri> shareuriList = new ArrayList<Uri>();
            if (c.moveToFirst()) {
                int len = c.getCount();
                for (int i = 0; i < len; i++) {
                    try {
                        File file = new File(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
                        if (file.exists())
                            shareuriList.add(FileProvider.getUriForFile(context, "com.pelnotra.player.mp3player.white.provider", file));
                    } catch (Exception npex) {
                        npex.printStackTrace();
                    }
                    c.moveToNext();
                }
                c.close();
                Intent intent = new Intent();
                // The subject and text come from the intent_t and intent_pkg preferences, which
                // default to a resource string and this app's package name, followed by a store
                // link built from that package.
                final String title = PreferenceManager.getDefaultSharedPreferences(context).getString("intent_t", context.getString(R.string.share_music_app));
                final String pkg = PreferenceManager.getDefaultSharedPreferences(context).getString("intent_pkg", context.getPackageName());
                intent.putExtra(Intent.EXTRA_SUBJECT, title
                        + " https://play.google.com/store/apps/details?id=" + pkg);
                intent.putExtra(Intent.EXTRA_TEXT, title + " https://play.google.com/store/apps/details?id=" + pkg);
                if (shareuriList.size() == 1) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, shareuriList.get(0));
                } else {
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareuriList);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.send)));
            }
        }
    }

    /**
     * Returns -1 when the service is not bound or the call fails.
     */
    public static long getCurrentArtistId() {
        long m = -1;
        if (service != null) {
            try {
                m = service.getCurrentArtistId();
            } catch (Exception e) {
                return -1;
            }
        }
        return m;
    }

    /**
     * Flips the stored ascending flag for songs (99), albums (101), artists (100) or the queue
     * (97) by writing the negation of isSortAscending's current value. commit() writes
     * synchronously, so the next read sees the change.
     */
    public static void toggleSortOrder(final Context context, final int type) {
        final SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("sortprefv2", Context.MODE_PRIVATE);
            switch (type) {
                case 99:
                    prefs.edit().putBoolean("key_songasc", !isSortAscending(context, type)).commit();
                    break;
                case 101:
                    prefs.edit().putBoolean("key_albumasc", !isSortAscending(context, type)).commit();
                    break;
                case 100:
                    prefs.edit().putBoolean("key_artistasc", !isSortAscending(context, type)).commit();
                    break;
                case 97:
                    prefs.edit().putBoolean("key_queueasc", !isSortAscending(context, type)).commit();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns [artist, title, path, album] for an id. Every entry stays null when the row is
     * missing.
     */
    public static String[] getSongInfo(final Context context, final long id) {
        final String[] info = new String[4];
        final String[] cols = new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM
        };
        final String where = MediaStore.Audio.Media._ID + "=" + id;
        final Cursor c = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where,
                null, null);
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                info[0] = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                info[1] = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                info[2] = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                info[3] = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return info;
    }

    /**
     * Asks for confirmation, then marks the song as a ringtone in MediaStore and makes it the
     * default ringtone. canWriteSettings runs once before the dialog to send the user to the
     * permission screen early, and again on OK, where a false result stops the change.
     */
    public static void setAsRingtone(final Context context, final Long id) {
        if (id == null) {
            return;
        }
        canWriteSettings(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.setasringtone));
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean flg = canWriteSettings(context);
                if (!flg) {
                    return;
                }

                final ContentResolver resolver = context.getContentResolver();
                final Uri ringuri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                final String[] pcols = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.TITLE};
                final String w = MediaStore.Audio.Media._ID + "=" + id;
                Cursor c = null;
                try {
                    c = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pcols, w, null, null);

                    // The change goes ahead only when exactly one row matches the id.
                    if (c != null && c.getCount() == 1) {
                        c.moveToFirst();
                        final ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Media.DATA, c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
                        values.put(MediaStore.Audio.Media.TITLE, c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
                        // These flags mark the row as a ringtone only, clearing notification,
                        // alarm and music. With IS_MUSIC cleared, the song drops out of the song
                        // lists that filter on the music-only flag.
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        resolver.update(ringuri, values, null, null);
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringuri);
                        final String msg = String.format(Locale.getDefault(), context.getString(R.string.ringtone_set), c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns artwork for a song or album. With no album id it tries the song's own albumart URI,
     * then the default image if defaultArtwork is set, and otherwise null. With an album id it
     * decodes the album-art URI, then falls back to loadAlbumArt and then the default. Any
     * Throwable, such as an OutOfMemoryError while decoding, returns null.
     */
    public static Bitmap art(final Context context, final long songId, final long albumId, final boolean defaultArtwork) {
        final ContentResolver res;
        final Uri uri;
        try {
            if (albumId < 0) {
                if (songId >= 0) {
                    // Because songId is non-negative here, loadAlbumArt does not throw its
                    // IllegalArgumentException.
                    Bitmap bitmap = loadAlbumArt(context, songId, -1);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
                if (defaultArtwork) {
                    return getDefaultArtwork(context);
                }
                return null;
            }
            res = context.getContentResolver();
            uri = ContentUris.withAppendedId(albumArtUri, albumId);
            if (uri == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Throwable t) {
            return null;
        }

        InputStream in = null;
        try {
            try {
                in = res.openInputStream(uri);
                return BitmapFactory.decodeStream(in, null, streamBitmapOptions);
            } catch (final FileNotFoundException ex) {
                // no cached album art: read it from the media file
                Bitmap bitmap = loadAlbumArt(context, songId, albumId);
                if (bitmap == null) {
                    if (defaultArtwork) {
                        bitmap = getDefaultArtwork(context);
                    }
                } else if (bitmap.getConfig() == null) {
                    bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
                    if (bitmap == null && defaultArtwork) {
                        return getDefaultArtwork(context);
                    }
                }
                return bitmap;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (final IOException ex) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Stores the chosen sort column and the menu item that chose it for each list type; the queue
     * (97) stores only the column. All values go out in one synchronous commit, and an unknown
     * type writes nothing new.
     */
    public static void saveSortOrder(final Context context, final int type, final String sortOrder, final int itemid) {
        final SharedPreferences.Editor prefs;
        try {
            prefs = context.getSharedPreferences("sortprefv2", Context.MODE_PRIVATE).edit();
            switch (type) {
                case 99:
                    prefs.putInt("key_songitmid", itemid);
                    prefs.putString("key_songsort", sortOrder);
                    break;
                case 101:
                    prefs.putInt("key_albmitmid", itemid);
                    prefs.putString("key_albumsort", sortOrder);
                    break;
                case 100:
                    prefs.putInt("key_artstitmid", itemid);
                    prefs.putString("key_artistsort", sortOrder);
                    break;
                case 97:
                    prefs.putString("key_queuesort", sortOrder);
                    break;
            }

            prefs.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens album art by album id through albumArtUri or, when albumid is negative, through the
     * song's own albumart URI. Throws IllegalArgumentException when both ids are negative. Missing
     * art (FileNotFoundException) or an IllegalStateException gives null.
     */
    public static Bitmap loadAlbumArt(final Context context, final long songid, final long albumid) {
        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        Bitmap bitmap = null;
        try {
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                }
            } else {
                Uri uri = ContentUris.withAppendedId(albumArtUri, albumid);
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                }
            }
        } catch (IllegalStateException ex) {
        } catch (FileNotFoundException ex) {
        }
        return bitmap;
    }

    /**
     * Forwards the rate to the service when it is bound; failures are ignored.
     */
    public static float setPlaybackRate(float rate) {
        if (service != null) {
            try {
                service.setPlaybackSpeedValue(rate);
            } catch (Exception r) {
            }
        }
        return 1.0f;
    }

    /**
     * Returns -1 when the service is not bound or the call fails. playQueue compares this value
     * with the requested song.
     */
    public static long getCurrentAudioId() {
        if (service != null) {
            try {
                return service.getCurrentAudioId();
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Starts an external search for a song's title plus its artist and album when known. Type 104
     * opens a web search in the browser for that text plus lyrics; any other type sends
     * MediaStore's media-search intent through a chooser. For example, title Song with an unknown
     * artist and album Live gives the query Song Live.
     */
    public static void searchSong(final Context context, final Long id, final int type) {
        if (id == null) {
            return;
        }
        try {

            final String[] cols = new String[]
                    {
                            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.COMPOSER, MediaStore.Audio.Media.YEAR
                    };
            final String w = MediaStore.Audio.Media._ID + "=" + id;
            final Cursor c = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, w,
                    null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    final Intent i = new Intent();
                    i.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String query = title;
                    // MediaStore.UNKNOWN_STRING marks a missing tag; such parts are left out of
                    // both the query and the extras.
                    if (!MediaStore.UNKNOWN_STRING.equals(artist)) {
                        query += " " + artist;
                        i.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artist);
                    }
                    if (!MediaStore.UNKNOWN_STRING.equals(album)) {
                        query += " " + album;
                        i.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, album);
                    }
                    i.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
                    String tn = context.getString(R.string.search_hint) + " " + title;
                    if (type == 104) { // lyrics search
                        try {

                            query += " lyrics";
                            // The whole query is encoded with Uri.encode before it is placed in
                            // the q parameter.
                            Uri n = Uri.parse("http://www.google.com/search?q=" + Uri.encode(query));

                            Intent intent = new Intent(Intent.ACTION_VIEW, n);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        i.putExtra("query", query);
                        context.startActivity(Intent.createChooser(i, tn));
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins artist and album as artist | album for one-line display, cutting each part to a length
     * limit and adding two dots. A null, empty or unknown part returns only the other part, and
     * when both are missing or unknown the result is empty.
     */
    public static String makeArtistAlbumLabel(String artname, String albname) {
        if (artname == null && albname == null) {
            return "";
        }
        else if (artname == null) {
            return albname;
        } else if (albname == null) {
            return artname;
        }
        if (artname.length() < 1)
            return albname;
        if (albname.length() < 1)
            return artname;

        if (artname.equals(MediaStore.UNKNOWN_STRING) && albname.equals(MediaStore.UNKNOWN_STRING))
            return "";
        if (artname.equals(MediaStore.UNKNOWN_STRING))
            return albname;
        else if (albname.equals(MediaStore.UNKNOWN_STRING))
            return artname;
        // The limit starts at 15 and grows by however much the album name is shorter than 15. For
        // example, album Hits (4 characters) gives 15 + 11 = 26, so a 30-character artist is cut
        // to 26 characters plus two dots, and Hits stays whole.
        int artalblen = 15;
        int artlen = albname.length();

        // a short album name leaves more room for the artist name
        if (artlen < artalblen) {
            artalblen += (artalblen - artlen);
        }
        String abl = "";
        int artnmlen = artname.length();

        if (artnmlen > artalblen)
            artname = artname.substring(0, artalblen) + "..";
        abl += (artname + " | ");

        artlen = albname.length();

        // The album is checked against the same limit. An album of 15 or more characters leaves
        // the limit at 15, so a 20-character album is cut to 15 characters plus two dots.
        if (artlen > artalblen)
            albname = albname.substring(0, artalblen) + "..";
        abl += albname;
        return abl;
    }

    /**
     * Adds pth to the excluded list if it is absent or removes it if present, then writes the list
     * back joined by the same two-character separator getExcludedDirs splits on. The first
     * exclusion creates the list.
     */
    public static void toggleExcludedDir(Context cntx, String pth) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
        ArrayList<String> dirs = getExcludedDirs(cntx);
        if (dirs != null) {
            if (dirs.contains(pth))
                dirs.remove(pth);
            else
                dirs.add(pth);
        } else {
            dirs = new ArrayList<>();
            dirs.add(pth);
        }
        StringBuilder serialized = new StringBuilder();
        int sz = dirs.size();
        // The separator goes only between entries, so [a, b, c] is stored as a, separator, b,
        // separator, c. Removing the last folder stores an empty string, which reads back as an
        // empty list.
        for (int i = 0; i < sz; i++) {
            if (i == sz - 1)
                serialized.append(dirs.get(i));
            else {
                serialized.append(dirs.get(i));
                serialized.append("\u00f3\u0178");
            }
        }
        prefs.edit().putString("key_exclud_dir", serialized.toString()).commit();
    }

    /**
     * Returns a cursor for the artist (100), album (101) or genre (102) library list, with blank
     * names filtered out. Artists and albums use the saved sort and genres sort by name. An
     * unknown type, a failed query or no rows all return null, so callers only ever get a cursor
     * that has rows.
     */
    public static  Cursor getLibraryCursor(Context cntx, int type) {
        final String sortOrder;
        final String[] cols;
        String whereClause = null;
        Uri uri = null;
        switch (type) {
            case 100: // artists
                cols = new String[]{
                        MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
                };
                uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                sortOrder = getSortOrder(cntx, type);
                whereClause = MediaStore.Audio.Artists.ARTIST + " != '' ";

                break;
            case 101: // albums
                cols = new String[]{
                        MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                        MediaStore.Audio.Albums.ARTIST,
                };
                uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                sortOrder = getSortOrder(cntx, type);
                whereClause = MediaStore.Audio.Albums.ALBUM + " != '' ";

                break;
            case 102: // genres
                cols = new String[]{
                        MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME
                };
                uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
                sortOrder = MediaStore.Audio.Genres.NAME + " COLLATE NOCASE ";
                whereClause = MediaStore.Audio.Genres.NAME + " != '' ";

                break;
            default:
                sortOrder = null;
                cols = null;
        }

        Cursor cursor = null;
        try {
            cursor = queryMedia(cntx, uri, cols, whereClause, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            if (type == 101)
                cursor = queryMedia(cntx, uri, cols, null, null, sortOrder);

        }
        if (cursor != null) {
            try {
                if (cursor.getCount() == 0)
                    cursor = null;
            } catch (Exception e) {
                e.printStackTrace();
                cursor = null;
            }
        }
        return cursor;
    }

    /**
     * Releases one binding made by bindToService. A null or already-released token is ignored.
     * When the last binding goes, the static service is set to null, so the helpers fall back to
     * their defaults.
     */
    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        final ContextWrapper cw = token.wrapper;
        final ServiceConnectionWrapper scw = serviceConnections.remove(cw);
        if (scw == null) {
            return;
        }
        cw.unbindService(scw);
        if (serviceConnections.isEmpty()) {
            service = null;
        }
    }

    /**
     * Decodes the bundled default image as ARGB_8888 on every call; the result is not cached.
     */
    public static Bitmap getDefaultArtwork(final Context context) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.music_default_sml), null, opts);
    }

    /**
     * Refreshes the mini player bar from the service state. While a non-DRM track is preparing, it
     * shows the controls container and hides the panel. With no current track or no service, it
     * hides the panel and collapses it if expanded. Otherwise it sizes the panel, wires the
     * play/pause button, tints it for the theme and fills in title, artist and cover.
     */
    public static void updateNowPlayingView(final SharedPreferences prefs, final Context context, View mBottomActionBar, View mPlaybackControlsContainer, SlidingUpPanelLayout mLayout) {
        if (mBottomActionBar == null)
            return;
        try {
            if (service != null) {
                if (service.isPreparing()) {
                    // A DRM-protected track that is preparing hides the controls container and
                    // then continues with the normal refresh below.
                    if (!service.isDrmProtected()) {
                        if (mPlaybackControlsContainer != null)
                            mPlaybackControlsContainer.setVisibility(View.VISIBLE);
                        mLayout.setPanelHeight(0);
                        return;
                    } else if (mPlaybackControlsContainer != null)
                        mPlaybackControlsContainer.setVisibility(View.GONE);
                }
                // A value of -1 from getCurrentAudioId means nothing is loaded.
                if (service.getCurrentAudioId() != -1) {
                     mLayout.setPanelHeight(context.getResources().getDimensionPixelSize(R.dimen.umanoPanelHeight));
                } else {
                     mLayout.setPanelHeight(0);
                    if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                    return;
                }
                TextView title = (TextView) mBottomActionBar.findViewById(R.id.title);
                TextView artistalbumtext = (TextView) mBottomActionBar.findViewById(R.id.artist);
                ImageView playbtn = (ImageView) mBottomActionBar.findViewById(R.id.menu_playpause);
                // Each refresh installs a new listener that replaces the previous one. It reads
                // service at click time, so it keeps working after a reconnect.
                playbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (service != null) {
                            try {
                                if (service.isPlaying()) {
                                    service.pause();
                                } else
                                    service.play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                final boolean isdarkthmenabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_blk_thme", false);
                if (isdarkthmenabled)
                    playbtn.setColorFilter(Color.WHITE);
                else
                    playbtn.setColorFilter(Color.BLACK);
                boolean ispl = false;
                if (service != null) {
                    try {
                        ispl = service.isPlaying();

                    } catch (Exception e) {

                    }
                }
                playbtn.setImageResource(ispl ? R.drawable.noti_ic_pause : R.drawable.noti_ic_play);
                ImageView albumartimageview = (ImageView) mBottomActionBar.findViewById(R.id.cover);

                title.setText(service.getTrackName());
                String artstname = service.getArtistName();

                // An unknown artist is shown as blank text rather than the placeholder string.
                if (MediaStore.UNKNOWN_STRING.equals(artstname))
                    artistalbumtext.setText("");
                else
                    artistalbumtext.setText(artstname);
                // Art is loaded only while the panel is collapsed; when it is expanded, the small
                // cover is cleared. The album-art URI string built from the current album id is
                // passed to ImageLoader together with the id.
                if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    ImageLoader.getInstance().displayAlbumArt(prefs, getCurrentAlbumId(), "content://media/external/audio/albumart/" + getCurrentAlbumId()
                            , albumartimageview, MediaUtils.listOptions);
                } else {
                    albumartimageview.setImageDrawable(null);
                }
            } else {
                 mLayout.setPanelHeight(0);
                if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ORDER BY for a detail list. Composer (96), year (110) and artist (100) default to
     * album name and album (101) to track number, each followed by DESC when descending.
     * isDetailSortAscending returns its default true for 96, so composer lists always sort
     * ascending. Unknown types or errors give null.
     */
    public static String getDetailSortOrder(final Context context, final int type) {
        final SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("sortprefv2", Context.MODE_PRIVATE);
            String asc = isDetailSortAscending(context, type) ? "" : " DESC";
            String sortOrder = null;

            if (type == 96) {
                sortOrder = prefs.getString("key_compsort_det", MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE ") + asc;
            } else if (type == 110) {
                sortOrder = prefs.getString("key_yearsort_det", MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE ") + asc;
            } else if (type == 100) {
                sortOrder = prefs.getString("key_artistsort_det", MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE ") + asc;
            } else if (type == 101) {
                sortOrder = prefs.getString("key_albumsort_det", MediaStore.Audio.Media.TRACK) + asc;
            }
            return sortOrder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reorders the current queue: it re-queries the queue's ids with the given ORDER BY, then
     * reloads the queue at position -1 without starting playback. Ids no longer in MediaStore drop
     * out, a song queued twice comes back once, and a result of a single row leaves the queue as
     * it was.
     */
    public static void sortQueue(final Context context, final String sort) {
        if (service != null) {
            try {
                final long[] plitems = service.getQueue();
                int len = plitems.length;
                if (len == 0)
                    return;
                StringBuilder where = new StringBuilder();
                where.append(MediaStore.Audio.Media._ID + " IN (");
                for (int i = 0; i < len; ++i) {
                    where.append(plitems[i]);
                    if (i < len - 1) {
                        where.append(",");
                    }
                }
                where.append(")");
                String[] cols = new String[]{MediaStore.Audio.Media._ID};
                Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where.toString(), null, sort);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        len = cursor.getCount();
                        long[] ret = new long[len];
                        int colidx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                        int counter = 0;
                        do {
                            ret[counter] = cursor.getLong(colidx);
                            counter++;
                        } while (cursor.moveToNext());
                        // A reload needs at least two rows; a single-song queue has no order to
                        // change.
                        if (len > 1) {
                            playQueue(context, ret, -1, false, false);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows a dialog of a song's or video's fields, each as a label line and a value line followed
     * by a blank line. The labels in cursorCols line up by index with the queried columns. Null
     * values and the literal string null are skipped, except the video duration, which is parsed
     * and formatted by VideoPathResolver.
     */
    public static void showSongInfoDialog(Context context, final Long id, final boolean isVideo) {
        if (id == null) {
            return;
        }
        try {
            final Uri contentUri;
            final String[] cursorCols;
            String[] cols;
            if (isVideo) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                cols = new String[]{
                        MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION
                        , MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DATA
                };

                cursorCols = new String[]{context.getString(R.string.title),
                        context.getString(R.string.duration),
                        context.getString(R.string.resolu),
                        context.getString(R.string.location)
                };
            } else {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                cols = new String[]{
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.COMPOSER
                        , MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DATA

                };
                cursorCols = new String[]{context.getString(R.string.title),
                        context.getString(R.string.artist),
                        context.getString(R.string.album),
                        context.getString(R.string.composer),
                        context.getString(R.string.year),
                        context.getString(R.string.tracks),
                        context.getString(R.string.location)
                };
            }

            // Uses MediaColumns._ID so the same selection works on both the audio and the video
            // table.
            Cursor c = queryMedia(context, contentUri, cols, MediaStore.MediaColumns._ID + "=" + id, null, null);
            if (c == null)
                return;
            if (c.moveToFirst()) {
                StringBuilder dtls = new StringBuilder();
                int len = c.getColumnNames().length;
                for (int i = 0; i < len; i++) {
                    if (isVideo && i == 1) {
                        dtls.append(cursorCols[i])
                                .append(System.getProperty("line.separator"))
                                .append(VideoPathResolver.formatDuration(Integer.parseInt(c.getString(i))));
                    } else {
                        String strg = c.getString(i);
                        if (strg == null || strg.equals("null"))
                            continue;
                        dtls.append(cursorCols[i])
                                .append(System.getProperty("line.separator"))
                                .append(strg);
                    }
                    dtls.append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The title is the first column in both projections, so column 0 becomes the
                // dialog title.
                builder.setTitle(c.getString(0));
                builder.setMessage(dtls);
                builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                AlertDialog dialog1 = builder.create();
                dialog1.show();

            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the service is not bound or the call fails.
     */
    public static int getQueuePosition() {
        if (service != null) {
            try {
                return service.getQueuePosition();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns an empty string when the service is not bound or the call fails.
     */
    public static String getCurrentComposer() {
        if (service != null) {
            try {
                return service.getCurrentComposer();
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Two decimals with a trailing x, e.g. 1.25f gives 1.25x. Locale.US keeps a dot as the decimal
     * separator whatever the device locale.
     */
    public static String formatSpeed(float speed) {
        return String.format(Locale.US, "%.2fx", speed);
    }

    /**
     * Resolves a color resource through ContextCompat, which handles the theme-aware lookup across
     * API levels.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The file name without its folder and extension.
     */
    public static String getTitleFromPath(String path) {
        // For example, /m/live.set.mp3 gives live.set. A name whose only dot is its first
        // character, like .nomedia, is returned whole because dot must be above 0. A path with no
        // slash is used whole, since lastIndexOf returns -1.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Intercepts service connection callbacks to keep the static service reference current, then
     * passes them on to the caller's own ServiceConnection, which may be null.
     */
    public static class ServiceConnectionWrapper implements ServiceConnection {
        public final ServiceConnection delegate;

        public ServiceConnectionWrapper(final ServiceConnection delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder obj) {
            // The static reference is set before the delegate runs, so the delegate can use the
            // MusicUtils playback helpers straight away.
            service = PlaybackRemote.PlaybackStub.asInterface(obj);
            try {
                final int newversion = service.getMediaMountedCount();
                // When the mount count differs from the last one seen, the album-art cache is
                // cleared and the new count is stored; the first connection always does this
                // because serviceVersion starts at -1.
                if (newversion != serviceVersion) {
                    synchronized (albumArtCache) {
                        albumArtCache.clear();
                    }
                    serviceVersion = newversion;
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            if (delegate != null) {
                delegate.onServiceConnected(name, obj);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // The delegate is notified while service is still set, and the reference is cleared
            // afterwards.
            if (delegate != null) {
                delegate.onServiceDisconnected(name);
            }
            service = null;
        }
    }

    /**
     * Opaque handle returned by bindToService. Its wrapper is the key into serviceConnections that
     * unbindFromService removes.
     */
    public static class ServiceToken {
        public final ContextWrapper wrapper;

        public ServiceToken(final ContextWrapper context) {
            wrapper = context;
        }
    }


    /**
     * Callback for handleAction, which passes -1 in each of its calls.
     */
    public interface ActionCallback {
        void onResult(int sel);
    }
}
