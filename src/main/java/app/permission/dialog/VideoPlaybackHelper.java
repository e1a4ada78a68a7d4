/*
 * Static helpers for acting on lists of video paths. play sends the list to a Cast receiver when
 * the context is MainActivity with a connected cast session; otherwise it opens the popup service
 * or VideoActivity. Both local routes receive the list through MyApplication.instance.videoPaths,
 * not through the intent. handleAction maps a menu id to play, delete, share or popup and then
 * runs the callback. The other methods read and write a few preference values for video sort
 * details and per-path progress.
 */
package app.permission.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;
import com.pelnotra.player.mp3player.white.servce.videoflt;
import com.pelnotra.player.mp3player.white.vidplyr.VideoActivity;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.mediautil.PlaybackRemote;
import app.cast.CastServer;
import app.cast.session.CastSessionHelper;
import app.cast.session.QueueController;
import app.cast.session.QueueStatusCallback;
import common.files.FileActions;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class VideoPlaybackHelper {
    /**
     * pos is the index in fls to start from, both as the Cast queue start index and as
     * "currentpos" for local playback. A null or empty list returns before anything, including the
     * music pause, happens.
     */
    public static void play(Context k, ArrayList<String> fls, int pos) {
        if (fls == null) return;
        try {

            if (fls.size() < 1) return;

            // Music playback is paused before either the cast route or the local route starts.
            MusicUtils.pauseIfPlaying();
            if (k instanceof MainActivity) {
                CastSessionHelper castSession = ((MainActivity) k).castSessionHelper;
                if (castSession != null && castSession.isConnected()) {
                    // One CastServer is shared app-wide; the first cast creates it and stores it
                    // on MyApplication so later calls reuse it.
                    CastServer server = MyApplication.instance.castServer;
                    if (server == null) {
                        server = new CastServer();
                        MyApplication.instance.castServer = server;
                    }

                    CastServer finalServer = server;

                    Context finalK = k;

                    // new Handler() binds to the calling thread's Looper, so play must run on a
                    // Looper thread, normally the main thread. The queue is built in a later
                    // message, so the activity may be finishing by then, which the next check
                    // covers.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!((MainActivity) k).isFinishing()) {

                                int size = fls.size();
                                MediaQueueItem mediaQueueItems[] = new MediaQueueItem[size];

                                for (int i = 0; i < size; i++) {

                                    String path = fls.get(i);
                                    // CastServer.httpServer is static, so the HTTP server starts
                                    // only while handling the first item that finds it absent;
                                    // later items and later calls reuse it.
                                    if (CastServer.httpServer == null) {
                                        finalServer.start(finalK);
                                    }
                                    // serve the file's folder too and build the local stream address
                                    String url;
                                    try {
                                        // "/sdcard/Movies/a b.mp4" adds "/sdcard/Movies" to the
                                        // served folders and ends the address with
                                        // "%2Fsdcard%2FMovies/a+b.mp4"; a path whose last slash
                                        // is at index 0 or 1 gives an empty name and root ".".
                                        int slash = path.lastIndexOf('/');
                                        String fileName = slash > 1 ? path.substring(slash + 1) : "";
                                        String dir = ".";
                                        if (slash > 1) {
                                            dir = path.substring(0, slash);
                                        }
                                        CastServer.httpServer.addRootDirectory(new File(dir));
                                        url = "http://" + CastServer.hostAddress + ":8090/"
                                                + URLEncoder.encode(dir, "utf-8") + "/"
                                                + URLEncoder.encode(fileName, "utf-8");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        url = null;
                                    }
                                    MediaInfo mediaInfo = null;

                                    if (url != null) {
                                        String title;
                                        String fCast;
                                        // A path that exists gives its file name as title and its
                                        // absolute path as subtitle; otherwise the fixed "Title"
                                        // and an empty subtitle are used.
                                        File f = new File(path);
                                        if (f.exists()) {
                                            title = f.getName();
                                            fCast = f.getAbsolutePath();
                                        } else {
                                            title = "Title";
                                            fCast = "";
                                        }
                                        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                        mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
                                        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, fCast);

                                        mediaMetadata.addImage(new WebImage(Uri.parse(""), 0, 0));

                                        mediaInfo = new MediaInfo.Builder(url)
                                                .setContentType("videos/*")
                                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                .setMetadata(mediaMetadata).build();
                                    }

                                    // This returns from run() itself, not just this item, so no
                                    // queue is loaded and looping is left unchanged.
                                    if (mediaInfo == null) return;
                                    // Each item autoplays when reached, with a preload time of 20
                                    // given to the Cast builder.
                                    MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(mediaInfo)
                                            .setAutoplay(true).setPreloadTime(20).build();
                                    mediaQueueItems[i] = mediaQueueItem;
                                }

                                CastSessionHelper finalCastSession = castSession;
                                QueueController gui = finalCastSession.getQueueController();
                                int finalPos = pos;
                                RemoteMediaClient remoteMediaClient = gui.remoteMediaClient;
                                // The queue is loaded only when the queue controller holds a
                                // RemoteMediaClient. The status callback is registered before
                                // queueLoad so the first updates reach it.
                                if (remoteMediaClient != null) {
                                    remoteMediaClient.registerCallback(new QueueStatusCallback(gui));
                                    // Loads all items, starting at finalPos, with repeat mode 0,
                                    // starting playback position 0 and no custom data.
                                    remoteMediaClient.queueLoad(mediaQueueItems, finalPos, 0, 0L, null);
                                }

                                // Looping is switched off on the music service when one is bound.
                                // Failures are ignored because the cast queue has already been
                                // sent.
                                PlaybackRemote playbackRemote = MusicUtils.service;
                                if (playbackRemote != null) {
                                    try {
                                        playbackRemote.setLooping(false);
                                    } catch (Exception ignored) {

                                    }
                                }
                            }
                        }
                    });
                    // Ends play here so a cast session never also starts local playback.
                    return;
                }
            }

            // With the popup option set, the video service is started with the ACTION_START
            // action, a "key_vidtme" of 0 and the start index.
            if (MyApplication.instance.usePopupPlayer) {
                Intent intent = new Intent(k, videoflt.class);
                intent.setAction("com.pelnotra.player.mp3player.white.ACTION_START");
                MyApplication.instance.videoPaths = fls;
                intent.putExtra("key_vidtme", 0);
                intent.putExtra("currentpos", pos);
                k.startService(intent);
            } else {
                Bundle bundle = new Bundle();
                MyApplication.instance.videoPaths = fls;
                bundle.putInt("currentpos", pos);
                Intent intent = new Intent();
                intent.setClass(k, VideoActivity.class);
                intent.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when k is not an Activity, such
                // as the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                k.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the details string and its id into the private "vidsortv2" file. commit() writes
     * synchronously, so the values are on disk when this returns.
     */
    public static void saveDetails(Context k, String deatils, int mid) {
        try {
            SharedPreferences.Editor editor0 = k.getSharedPreferences("vidsortv2", Context.MODE_PRIVATE).edit();
            editor0.putInt("key_viddetailsmid", mid);
            editor0.putString("key_viddetails", deatils);
            editor0.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no stored "key_viddetailsasc" this returns false. The initial true is returned only if
     * reading the preference throws.
     */
    public static boolean isDetailsAscending(Context k) {
        boolean asb = true;
        try {
            asb = k.getSharedPreferences("vidsortv2", Context.MODE_PRIVATE).getBoolean("key_viddetailsasc", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asb;
    }

    /**
     * Zeroes both progress keys for a path: path + "prog100" as an int and path + "prog" as a
     * long. For "/v/a.mp4" the keys are "/v/a.mp4prog100" and "/v/a.mp4prog". A null settings or
     * path writes nothing; commit picks a synchronous write over apply.
     */
    public static void resetProgress(String path, SharedPreferences settings, boolean commit) {
        if (settings == null) return;
        if (path != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(path + "prog100", 0);
            editor.putLong(path + "prog", 0);

            if (commit) {
                editor.commit();
            } else {
                // write data to persistent storages asynchronously
                editor.apply();
            }
        }
    }
    /**
     * Unlike play, a null list throws here at the size check. Paths whose files do not exist, or
     * whose URI cannot be built, are skipped without notice.
     */
    public static void shareFiles(Context k,ArrayList<String> fls) {
        String mime = "*/*";

        if (fls.size() < 1) return;

        ArrayList<Uri> uris = new ArrayList<>();

        File f;
        for (String path : fls) {
            try {
                f = new File(path);
                if (f.exists()) {
                    // Files are shared as content URIs through the app's FileProvider authority
                    // rather than as file paths.
                    uris.add(FileProvider.getUriForFile(k, "com.pelnotra.player.mp3player.white.provider", f));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent shareIntent = new Intent();
        // Subject and text both carry a store link. Its message and package come from the
        // "intent_t" and "intent_pkg" preferences, defaulting to the share_music_app string and
        // this app's own package.
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(k);
        String t = s.getString("intent_t", k.getString(R.string.share_music_app));
        String pkg = s.getString("intent_pkg", k.getPackageName());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, t + " " + "https://play.google.com/store/apps/details?id=" + pkg);
        shareIntent.putExtra(Intent.EXTRA_TEXT, t + " " + "https://play.google.com/store/apps/details?id=" + pkg);
        // Exactly one URI uses ACTION_SEND. Two or more use ACTION_SEND_MULTIPLE, and so does a
        // list where no file existed, which then sends an empty stream list.
        if (uris.size() == 1) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(mime);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            shareIntent.setType(mime);
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Grants receivers read access to the content URIs for this share.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        k.startActivity(Intent.createChooser(shareIntent, k.getString(R.string.send)));
    }

    /**
     * d is a menu item id. A null list returns without running the callback. An empty list runs
     * the callback and shows the empty-playlist toast. Every other case runs the callback once,
     * after its action, including after the permission dialog is only shown.
     */
    public static void handleAction(Context k, ArrayList<String> fls, int d, Callback callback) {
        if (fls == null) return;
        if (fls.size() < 1) {
            if (callback != null) callback.perform();
            Toast.makeText(k, k.getString(R.string.emptyplaylist), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (d) {

            case R.id.action_play:
                // A play request from a menu always starts from the first path.
                play(k, fls, 0);
                break;

            case R.id.action_delete:
                FileActions.deleteFiles(k, fls, 502);
                break;

            case R.id.action_send:
                shareFiles(k,fls);
                break;

            // With overlay permission, the popup service starts at index 0 with the paths placed
            // on MyApplication. A failure there is printed and the switch exits without a dialog;
            // only a missing permission reaches the dialog below.
            case R.id.action_popup:
                if (fls.size() < 1) {
                    break;
                } else if (MediaUtils.hasOverlayPermission(k)) {
                    try {
                        Intent i = new Intent(k, videoflt.class);
                        i.setAction("com.pelnotra.player.mp3player.white.ACTION_START");
                        MyApplication.instance.videoPaths = fls;
                        i.putExtra("key_vidtme", 0);
                        i.putExtra("currentpos", 0);
                        k.startService(i);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // Cancel dismisses the dialog; OK goes to OverlayPermissionListener with this
                // context.
                AlertDialog.Builder builder = new AlertDialog.Builder(k);
                builder.setTitle(k.getResources().getString(R.string.overlay_permi));
                builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener());
                builder.setPositiveButton(k.getResources().getString(android.R.string.ok), new OverlayPermissionListener(k));


                builder.create().show();
                break;

            default:
                break;
        }
        if (callback != null) callback.perform();
    }
}
