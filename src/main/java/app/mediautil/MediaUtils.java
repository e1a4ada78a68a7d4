/*
 * Static helpers for a media player with no instance state: image-loader display presets built
 * once at class load, storage-path and audio-extension checks, subtitle lookup, layout and
 * ordering settings kept in SharedPreferences, and writing tag fields into an audio file through
 * jaudiotagger. The two static blocks run in source order, so storageRoot, highlightColor and
 * minRateKey are set only after the four presets are built, and nothing in the first block reads
 * them. Many methods catch exceptions, print them and return a default instead of throwing.
 */
package app.mediautil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import audio.TrackInfo;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.AndroidArtwork;

/**
 * utility methods with respect to media Issues
 */
public class MediaUtils {
    /**
     * Color.parseColor reads eight hex digits as alpha, red, green and blue, so the leading 50
     * makes this a partly transparent colour.
     */
    public static final int overlayColor = Color.parseColor("#5000AEFF");

    public static String bannerPriorityKey = "banner_priority";
    /**
     * The four presets are assigned once in the first static block and shared by every caller, so
     * changing a builder call there changes image loading in every view that passes that preset.
     */
    public static final DisplayImageOptions defaultOptions;
    public static final DisplayImageOptions cornerOptions;
    public static final DisplayImageOptions listOptions;
    public static final DisplayImageOptions avatarOptions;

    /**
     * Assigned in the final static block; isLocalPath counts a path as local only when it starts
     * with this string.
     */
    public static final String storageRoot;
    /**
     * Evaluated once at class load; true from API level 23 on.
     */
    public static final boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= 23;
    /**
     * Not final: it starts as the int colour set in the final static block and any code may
     * reassign it.
     */
    public static int highlightColor;
    public static String minRateKey;

    static {
        // Each builder gets its own Handler on the main Looper, whichever thread loads this class
        // first (the service's init task can, on a background thread).
        DisplayImageOptions.Builder defaultBuilder = new DisplayImageOptions.Builder();
        defaultBuilder.resetViewBeforeLoading(true);
        defaultBuilder.cacheInMemory(true);
        defaultBuilder.cacheOnDisk(true);
        defaultBuilder.considerExifParams(false);
        // IN_SAMPLE_POWER_OF_2 downsamples by powers of two only, while the list and avatar
        // presets use IN_SAMPLE_INT, which allows any whole factor.
        defaultBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
        defaultBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        defaultBuilder.handler(new Handler(Looper.getMainLooper()));
        defaultOptions = defaultBuilder.build();

        DisplayImageOptions.Builder cornerBuilder = new DisplayImageOptions.Builder();
        // The corner radius is converted from 5 dp with the system density at class load, e.g. 10
        // px at density 2.0.
        cornerBuilder.displayer(new RoundedBitmapDisplayer(MediaUtils.dpToPx(5)));
        cornerBuilder.resetViewBeforeLoading(true);
        cornerBuilder.cacheInMemory(true);
        cornerBuilder.cacheOnDisk(true);
        cornerBuilder.considerExifParams(false);
        cornerBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        cornerBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        cornerBuilder.handler(new Handler(Looper.getMainLooper()));
        cornerOptions = cornerBuilder.build();

        DisplayImageOptions.Builder listBuilder = new DisplayImageOptions.Builder();
        listBuilder.resetViewBeforeLoading(true);
        listBuilder.delayBeforeLoading(0);
        listBuilder.cacheInMemory(true);
        // List images stay only in the memory cache and are never written to disk.
        listBuilder.cacheOnDisk(false);
        listBuilder.considerExifParams(false);
        listBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        listBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        listBuilder.handler(new Handler(Looper.getMainLooper()));
        listOptions = listBuilder.build();

        DisplayImageOptions.Builder avatarBuilder = new DisplayImageOptions.Builder();
        // The avatar radius is a fixed 100 px and is not scaled by density.
        avatarBuilder.displayer(new RoundedBitmapDisplayer(100));
        avatarBuilder.resetViewBeforeLoading(true);
        // Waits 100 ms before loading, and the next two lines turn off both caches, so every
        // avatar display loads the image afresh.
        avatarBuilder.delayBeforeLoading(100);
        avatarBuilder.cacheInMemory(false);
        avatarBuilder.cacheOnDisk(false);
        avatarBuilder.considerExifParams(false);
        avatarBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        avatarBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        avatarBuilder.handler(new Handler(Looper.getMainLooper()));
        avatarOptions = avatarBuilder.build();
    }

    public static boolean isLocalPath(String path) {
        if (path == null) {
            return false;
        } else {
            if (path.startsWith("file://")) {
                path = path.substring(7);
            }

            return path.startsWith("/") ? path.startsWith(storageRoot) : false;
        }
    }

    /**
     * Returns true only when close() completes; null or an IOException gives false, while
     * unchecked exceptions from close() still propagate.
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
                return true;
            } catch (IOException e) {
            }
        }

        return false;
    }

    /**
     * Multiplies by the system display density and truncates toward zero, e.g. 5 dp at density
     * 2.75 gives 13 px; Resources.getSystem needs no Context, which is what lets the static
     * initializer call this.
     */
    public static int dpToPx(int dp) {
        return (int) ((float) dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * 图文字幕匹配，找到与媒体文件命名相同的字幕格式文件
     *
     * @param path 媒体路径
     * @return 字幕file路径
     */
    public static String findSubtitle(String path) {
        // Two passes over the same suffix list, each returning the first file that exists: first a
        // subtitle folder at the external storage root, then the media's own folder; null when
        // neither pass matches or anything throws.
        try {
            // List order sets priority, so a _dwn.srt file wins over a plain .srt with the same
            // base name.
            String[] subtitleFormat = new String[]{
                    "_dwn.srt",
                    ".srt",
                    ".ssa",
                    ".ass",
                    ".scc",
                    ".stl",
                    ".smi",
                    ".ttml",
                    ".txt"
            };
            for (String suffix : subtitleFormat) {
                // Uses the full file name including its extension, e.g. /music/song.mp3 is looked
                // up as subtitle/song.mp3.srt.
                File subtitle = new File(Environment.getExternalStorageDirectory() + "/subtitle/" + FilenameUtils.getName(path) + suffix);
                if (subtitle.exists()) {
                    subtitle.getAbsolutePath();
                    return subtitle.getAbsolutePath();
                }
            }
            // Path without its extension; it stays empty when the path lacks a slash or a dot, and
            // then the second pass tests only the bare suffix names.
            String fileLaunch = "";
            try {
                if (path != null && path.contains("/") && path.contains(".")) {
                    fileLaunch = path.substring(0, path.lastIndexOf("."));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // e.g. /music/song.mp3 checks /music/song_dwn.srt, then /music/song.srt and so on down
            // the list.
            for (String suffix : subtitleFormat) {
                File subtitle = new File(fileLaunch + suffix);
                if (subtitle.exists()) {
                    subtitle.getAbsolutePath();
                    return subtitle.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks grid columns from resource booleans: landscape gives 6 on tablets and 4 otherwise,
     * portrait gives 3 on tablets and 2 otherwise.
     */
    public static int getColumnCount(Context context) {
        return context.getResources().getBoolean(R.bool.islandscape) ? (context.getResources().getBoolean(R.bool.isTablet) ? 6 : 4) : (context.getResources().getBoolean(R.bool.isTablet) ? 3 : 2);
    }

    /**
     * 获取喜爱标记的key
     *
     * @param context 上下文
     * @return 喜爱标记的key
     */
    public static String getFavoriteKey(Context context) {
        // Falls back to the R.string.fav text when key_def_prefs has never been stored.
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return mSharedPreferences.getString("key_def_prefs", context.getResources().getString(R.string.fav));
    }

    /**
     * Only type 101 reads a stored value, written by saveAlbumGrid to the same preference file and
     * key; any other type or an exception gives true, so grid is the default.
     */
    public static boolean isAlbumGrid(Context context, int type) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("lay_stylev1", Context.MODE_PRIVATE);
            switch (type) {
                case 101:
                    return prefs.getBoolean("is_albm_grid", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static int[] getDragOrder(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        int order[] = null;
        String orderStr = null;
        try {
            // Stored as comma-separated integers; when unset, the default string yields the ten
            // values 1, 11, 21 up to 91.
            orderStr = prefs.getString("key_dragordrv4", "1,11,21,31,41,51,61,71,81,91");
            StringTokenizer st = new StringTokenizer(orderStr, ",");
            order = new int[10];
            // The result always has ten slots: missing tokens leave 0, e.g. "5,3" gives 5, 3 and
            // eight zeros, and tokens past the tenth are ignored; a non-integer token throws and
            // the catch substitutes the default order.
            for (int i = 0; i <= 9; i++) {
                if (st.hasMoreTokens())
                    order[i] = Integer.parseInt(st.nextToken());
            }
        } catch (Exception e) {
            order = new int[]{1, 11, 21, 31, 41, 51, 61, 71, 81, 91};
        }
        return order;
    }

    /**
     * Case-insensitive suffix check against five extensions, e.g. Track.MP3 counts as audio; null
     * input throws inside the try and returns false.
     */
    public static boolean isAudioFile(String docpath) {
        String[] audio = new String[5];
        audio[0] = ".mp3";
        audio[1] = ".wav";
        audio[2] = ".aac";
        audio[3] = ".amr";
        audio[4] = ".m4a";

        try {
            String decPath = docpath.toLowerCase(Locale.getDefault());
            for (String s : audio) {
                if (decPath.endsWith(s)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scans nothing itself: it posts the path string on the default EventBus, where subscribers to
     * String events do the work; any Throwable from posting is printed and swallowed.
     */
    public static void scanMediaFile(String filePath) {
        try {
            EventBus.getDefault().post(filePath);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Null, pending or running tasks give false; only FINISHED counts.
     */
    public static boolean isTaskFinished(AsyncTask task) {
        return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * Settings.canDrawOverlays exists only from API level 23, so earlier versions return true
     * without a check.
     */
    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT >= 23 ? Settings.canDrawOverlays(context) : true;
    }

    /**
     * Colours the AppCompat action-mode bar with MyApplication.primaryColor; when that bar has not
     * been inflated the lookup returns null and nothing changes.
     */
    public static void tintActionBar(Activity activity) {
        try {
            int actionBarId = androidx.appcompat.R.id.action_mode_bar;
            View view = activity.getWindow().getDecorView().findViewById(actionBarId);
            if (view != null) {
                view.setBackgroundColor(MyApplication.primaryColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type 101 is saved, to the file and key that isAlbumGrid reads, with setId under
     * lay_albm_menu_id; commit writes synchronously before returning, unlike apply.
     */
    public static void saveAlbumGrid(Context context, boolean isGrid, int type, int setId) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("lay_stylev1", Context.MODE_PRIVATE);
            switch (type) {
                case 101:
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("lay_albm_menu_id", setId);
                    editor.putBoolean("is_albm_grid", isGrid);
                    editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same resource flag that getColumnCount uses for orientation.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getBoolean(R.bool.islandscape);
    }

    public static boolean writeTagToFile(Activity activity, TrackInfo trackInfo) {
        // trackInfo.albumArt supplies the audio file's path here; null or empty means there is no
        // file to open.
        if (trackInfo == null || trackInfo.albumArt == null || "".equals(trackInfo.albumArt)) {
            return false;
        } else {
            org.jaudiotagger.audio.AudioFile audiofile = null;
            File file = new File(trackInfo.albumArt);
            try {
                // A failed read leaves audiofile null, so the tag stays null and the first
                // setField below that runs throws, which the outer catch turns into false.
                audiofile = AudioFileIO.read(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Tag tagx = null;
            try {
                if (audiofile != null) {
                    tagx = audiofile.getTagOrCreateAndSetDefault();
                }

                // Fields are mapped as the code reads: file becomes embedded artwork, album goes
                // to TITLE, title to ARTIST, artist to ALBUM and path to COMPOSER.
                if (trackInfo.file != null) {
                    trackInfo.file.getAbsolutePath();
                    tagx.setField(AndroidArtwork.createArtworkFromFile(trackInfo.file));
                }

                if (trackInfo.album != null) {
                    tagx.setField(FieldKey.TITLE, trackInfo.album);
                }

                if (trackInfo.title != null) {
                    tagx.setField(FieldKey.ARTIST, trackInfo.title);
                }

                if (trackInfo.artist != null) {
                    tagx.setField(FieldKey.ALBUM, trackInfo.artist);
                }

                if (trackInfo.path != null) {
                    tagx.setField(FieldKey.COMPOSER, trackInfo.path);
                }

                // Only four-digit sizes are written as YEAR, e.g. 2019 becomes "2019" while 250 or
                // 12345 is skipped.
                if (trackInfo.size > 999 && trackInfo.size < 10000) {
                    tagx.setField(FieldKey.YEAR, String.valueOf(trackInfo.size));
                }

                // duration is written as TRACK only when positive.
                if (trackInfo.duration > 0) {
                    tagx.setField(FieldKey.TRACK, String.valueOf(trackInfo.duration));
                }

                if (trackInfo.displayName != null) {
                    // A lyrics failure alone does not abort: it shows the lyricfail toast, and the
                    // fields already set are still written.
                    try {
                        tagx.setField(FieldKey.LYRICS, trackInfo.displayName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // runOnUiThread posts the toast to the activity's UI thread, whichever
                        // thread is calling this method.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getString(R.string.lyricfail), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any other failure while filling fields stops before writing and returns false.
                e.printStackTrace();
                return false;
            }

            try {
                // The tag is attached in its own try; an exception here is only printed and the
                // write below is still attempted.
                audiofile.setTag(tagx);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // CannotWriteException returns false here. Any other exception also
                // returns false.
                try {
                    AudioFileIO.write(audiofile);
                } catch (org.jaudiotagger.audio.exceptions.CannotWriteException e2) {
                    e2.printStackTrace();
                    return false;
                }

                // True means AudioFileIO.write returned without throwing.
                return true;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }
    }

    static {
        // Runs after the first static block because static initializers execute in source order;
        // storageRoot is final, so this is its only assignment.
        storageRoot = Environment.getExternalStorageDirectory().getPath();
        highlightColor = -16711681;
        minRateKey = "min_rate";
    }
}
