/*
 * Plays music in the background: one MediaPlayer plays MediaStore audio ids held in an in-memory
 * queue, with playPos marking the loaded entry and history recording the shuffle order. Commands
 * come through the ServiceBinder for bound screens, the media session callbacks, the
 * notification's service intents in onStartCommand, and the pause and audio-focus listeners, and
 * they lead into synchronized queue and transport methods that move playPos, call openCurrent to
 * load the track and then play or pause. Changes are reported through notifyChange, which posts to
 * EventBus, broadcasts the track details, writes the queue and modes to the "Music" preferences
 * and redraws the media session and notification. onCreate restores the saved queue paused at its
 * saved place, and a connected Cast session takes over output from the local player. Media-browser
 * clients are answered from the MediaLibrary, with requests that arrive before it finishes loading
 * held until onLibraryReady.
 */
package com.pelnotra.player.mp3player.white.start;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.Activity_permission;
import com.pelnotra.player.mp3player.white.equalizer.EqualizerActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import app.cast.CastServer;
import app.media.library.LoadSongsTask;
import app.media.library.MediaLibrary;
import app.media.library.MediaQueueUtils;
import app.media.util.MediaIdHelper;
import app.mediautil.PlaybackRemote;
import app.playback.ui.CastLoadCallback;
import app.playback.ui.CastSessionListener;
import app.playback.ui.ClearPendingRunnable;
import app.playback.ui.MediaStateReceiver;
import app.playback.ui.PlayHistoryRunnable;
import app.playback.ui.ServiceInitTask;
import app.playlist.PlaylistUtils;
import app.playlist.BookmarkUtils;
import equalizer.EffectsManager;

/**
 * Plays the queue with one MediaPlayer (one audio session, so the effects stay attached). Started
 * and bound by MusicUtils.bindToService; clients talk to it through ServiceBinder, its
 * PlaybackRemote binder.
 * Shuffle: 0 off, 1 on, 2 auto (a random library track is added at the end of the queue).
 * Repeat: 0 off, 1 current track, 2 all.
 * Media-browser clients (bound with SERVICE_INTERFACE) browse the MediaLibrary's catalogue and
 * control playback through the media session.
 */
public class MediaPlaybackService extends MediaBrowserServiceCompat {
    /**
     * Each of these strings is both the action of the broadcast notifyChange sends and the String
     * event it posts on EventBus; which one is passed also decides what notifyChange saves and
     * whether it updates the media session.
     */
    public static final String META_CHANGED = "com.android.music.metachanged_aby";
    public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged_aby";
    public static final String QUEUE_CHANGED = "com.android.music.queuechanged";
    /**
     * onStartCommand handles these actions; the notification's buttons and its delete intent
     * deliver them to this service through action().
     */
    public static final String ACTION_TOGGLEPAUSE = "com.pelnotra.player.mp3player.white.togglepause";
    public static final String ACTION_PAUSE = "com.pelnotra.player.mp3player.white.pause";
    public static final String ACTION_NEXT = "com.pelnotra.player.mp3player.white.next";
    public static final String ACTION_PREVIOUS = "com.pelnotra.player.mp3player.white.previous";
    public static final String ACTION_STOP = "com.pelnotra.player.mp3player.white.stop";
    /**
     * One channel and one notification id are shared by startForeground, notify and cancel, so all
     * of them act on the same notification.
     */
    static final String CHANNEL = "playback";
    static final int NOTIFICATION_ID = 1;
    /**
     * refresh reads the cursor by index, so its positions 0 to 7 must follow this order; adding or
     * moving a column means changing both.
     */
    static final String[] COLUMNS = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.COMPOSER, MediaStore.Audio.Media.DATA};

    /**
     * Static so other code can check it without binding; set in onCreate and cleared in onDestroy.
     */
    public static boolean serviceRunning;
    public static boolean needsRecordPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static boolean needsWriteSettings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * Used as the tag of the media session.
     */
    public String logTag = "MediaPlaybackService";
    /**
     * While false, saveQueue returns at once, so the stored queue, position and modes keep their
     * last written values.
     */
    public boolean queueIsSaveable = true;
    public int mediaMountedCount;
    public boolean castMediaLoaded;
    public boolean castResumed;
    /**
     * True only after play() succeeds, until pause, openCurrent, resetPlayer, a player error or
     * the end of the queue clears it; it chooses between a foreground and a dismissable
     * notification, and idleStop stops the service only while it is false.
     */
    public boolean playing;
    /**
     * Set by each openCurrent that finds a track, with a ClearPendingRunnable posted 500 ms later
     * for it.
     */
    public boolean pending;
    /**
     * The one player for the service's life: openCurrent, prepare and resetPlayer call reset() on
     * it instead of making a new one. It is null only after onDestroy, and audioSessionId returns
     * 0 then.
     */
    public MediaPlayer player;
    /**
     * Created and released inside synchronized (this), the same lock the synchronized playback
     * methods take.
     */
    public EffectsManager effects;

    /**
     * Holds the service only weakly; see ServiceBinder.
     */
    final ServiceBinder binder = new ServiceBinder(this);
    /**
     * Main-looper handler for the idle stop, the delayed pending clear, focus changes and the Cast
     * connection check; onDestroy drops everything still queued on it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * MediaStore audio ids in play order; the same id may appear more than once, which is why
     * removeIds removes every occurrence and getQueueIndexById finds only the first.
     */
    final ArrayList<Long> queue = new ArrayList<>();
    // Positions played before the current one while shuffling (for previous and for not
    // playing a track twice in one round).
    final ArrayList<Integer> history = new ArrayList<>();
    /**
     * Shared by the random start in openQueue, the shuffle picks in nextPos and the auto-shuffle
     * track in addRandomTrack.
     */
    final Random random = new Random();
    /**
     * Index of the loaded entry in queue, or -1 when nothing is loaded; the queue methods shift it
     * whenever entries move so it keeps naming the same track.
     */
    int playPos = -1;
    /**
     * Both are saved by saveQueue and read back by reloadQueue; their values follow the class
     * comment.
     */
    int shuffleMode;
    int repeatMode;
    /**
     * prepared is true while the player holds a loaded source; preparing only during prepare();
     * looping is reapplied after each prepare because reset() clears it; bound covers screens
     * bound through ServiceBinder, not media-browser clients; currentGone carries from removeRange
     * to afterRemove that the current entry was removed; shown tells whether the notification has
     * appeared since it was last taken away.
     */
    boolean prepared, preparing, looping, casting, pausedByFocus, bound, currentGone, shown;
    // Whether the loaded song is yet to go into the listening history when it starts playing.
    boolean uncounted;
    /**
     * Changed through the binder's setNotificationsEnabled; while false, updateNotification only
     * removes the notification.
     */
    boolean notificationsEnabled = true;
    /**
     * speed and pitch outlive track changes: play() reapplies them through applyParams each time
     * it starts the player.
     */
    float speed = 1f;
    float pitch = 1f;
    /**
     * Details of the loaded track from MediaStore; -1 ids and null strings mean nothing is loaded.
     */
    long curId = -1, curAlbumId = -1, curArtistId = -1;
    int curYear;
    String curTitle, curAlbum, curArtist, curComposer, curPath;
    /**
     * The "Music" preferences file that saveQueue writes and reloadQueue reads; the effects are
     * set up from the default preferences instead.
     */
    SharedPreferences prefs;
    AudioManager audioManager;
    MediaSessionCompat mediaSession;
    MediaStateReceiver mediaStateReceiver;
    // Null when Cast can't be used; castSession is the session being cast to.
    CastContext castContext;
    CastSession castSession;
    final CastSessionListener castListener = new CastSessionListener(this);
    /**
     * Set true by onLibraryReady; until then onLoadChildren parks requests in pendingBrowse.
     */
    MediaLibrary library;
    boolean libraryReady;
    // Browse requests that came in while the library was loading; onLibraryReady answers them.
    final ArrayList<Runnable> pendingBrowse = new ArrayList<>();

    // Sleep timer alarm and headphones unplugged both pause.
    final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the sleep-timer intent clears the stored timer time; an audio-becoming-noisy
            // intent just pauses.
            if (MyApplication.sleepTimerAction.equals(intent.getAction()))
                MyApplication.sleepTimerTime = null;
            pause();
        }
    };

    /**
     * Each focus change is handled on the main looper through handler, in order with the other
     * posted work.
     */
    final AudioManager.OnAudioFocusChangeListener focusListener = change -> handler.post(() -> {
        if (change == AudioManager.AUDIOFOCUS_LOSS) {
            // Permanent loss pauses without setting pausedByFocus, so a later focus gain does not
            // resume.
            pause();
        } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (playing) {
                pause();
                // Set after pause(), because pause() clears pausedByFocus; only this transient
                // loss while playing lets AUDIOFOCUS_GAIN resume.
                pausedByFocus = true;
            }
        } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Ducking lowers both channels to 20 % of full volume; the gain branch sets them back
            // to 1.
            if (player != null) player.setVolume(0.2f, 0.2f);
        } else if (change == AudioManager.AUDIOFOCUS_GAIN) {
            if (player != null) player.setVolume(1f, 1f);
            // play() clears pausedByFocus again, so one loss is resumed at most once.
            if (pausedByFocus) play();
        }
    });

    /**
     * Posted 60 s after the last screen unbinds; onBind and play() remove it, so it stops the
     * service only if nothing has played or bound since.
     */
    final Runnable idleStop = () -> {
        if (!playing && !bound) stopSelf();
    };

    /**
     * A method reference is cast to this type in onCreate, so onLibraryReady must be its only
     * abstract method.
     */
    public interface ScanCompleteListener extends MediaLibrary.MediaLibraryCallback {
        void onLibraryReady(boolean success);
    }

    public class CastMediaLoader {
        /**
         * Gives CastLoadCallback, which receives this loader, a path back to the service.
         */
        public final MediaPlaybackService outer = MediaPlaybackService.this;

        // Loads the current song on the device as an address of the app's CastServer;
        // CastLoadCallback then starts it there from the beginning.
        void load(CastSession session) {
            // With no path there is nothing for the CastServer to serve, so nothing is sent.
            if (curPath == null) return;
            try {
                MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
                metadata.putString(MediaMetadata.KEY_TITLE, curTitle);
                metadata.putString(MediaMetadata.KEY_ARTIST, curArtist);
                // The device fetches the file from the address CastServer.urlOf builds for
                // curPath, with only title and artist as metadata.
                MediaInfo info = new MediaInfo.Builder(CastServer.urlOf(outer, curPath)).setContentType("audio/*")
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(metadata).build();
                session.getRemoteMediaClient().load(info, true, 0).setResultCallback(new CastLoadCallback(this));
            } catch (Exception e) {
                // Any failure, such as a session without a remote media client, is only logged;
                // casting stays set.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceRunning = true;
        // prefs must exist before reloadQueue at the end of onCreate, which reads them.
        prefs = getSharedPreferences("Music", MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The player is made before the effects, which attach to its audio session id.
        player = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback with the screen off;
        // MediaPlayer holds it only while playing.
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Completion goes to onTrackEnded, which picks the next entry by shuffle and repeat mode.
        player.setOnCompletionListener(mp -> onTrackEnded());
        // After an error the player is reset to idle, so prepared and playing are cleared;
        // returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener.
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            playing = false;
            mp.reset();
            notifyChange(PLAYSTATE_CHANGED);
            return true;
        });
        // Same lock as onDestroy's release of the effects.
        synchronized (this) {
            effects = new EffectsManager(player.getAudioSessionId(), PreferenceManager.getDefaultSharedPreferences(this));
            EqualizerActivity.applyEffects(effects, PreferenceManager.getDefaultSharedPreferences(this));
        }
        mediaSession = new MediaSessionCompat(this, logTag);
        // Media-button, system-control and browser-client commands land on the same methods the
        // binder uses.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                // With nothing queued, play builds a queue from the library's first artist
                // instead.
                if (queue.isEmpty()) playFirstArtist();
                else play();
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                playFromMediaId(mediaId);
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onSkipToNext() {
                next(true);
            }

            @Override
            public void onSkipToPrevious() {
                prev(true);
            }

            @Override
            public void onSeekTo(long pos) {
                seek(pos);
            }

            @Override
            public void onStop() {
                close();
            }
        });
        // The session must be active and its token set before media-browser clients can connect
        // and control playback.
        mediaSession.setActive(true);
        setSessionToken(mediaSession.getSessionToken());
        library = new MediaLibrary(this);
        // The library loads in the background; onLibraryReady is its callback.
        new LoadSongsTask(library, (ScanCompleteListener) this::onLibraryReady).execute();

        mediaStateReceiver = new MediaStateReceiver(this);
        IntentFilter media = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
        media.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Eject and mount intents carry a file: data URI, and a filter without that scheme would
        // not match them.
        media.addDataScheme("file");
        register(mediaStateReceiver, media);
        IntentFilter pauses = new IntentFilter(MyApplication.sleepTimerAction);
        // Both the sleep-timer alarm and audio becoming noisy end in pauseReceiver.
        pauses.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        register(pauseReceiver, pauses);
        try {
            castContext = CastContext.getSharedInstance(this);
            castContext.getSessionManager().addSessionManagerListener(castListener, CastSession.class);
        } catch (Exception e) {
            // Cast can't be used without Play services.
            castContext = null;
        }

        // Runs after the player, session and receivers exist, since it may call openCurrent, which
        // notifies and updates the session.
        reloadQueue();
        new ServiceInitTask(this).execute();

        // Without read access to storage a permission screen is opened; FLAG_ACTIVITY_NEW_TASK is
        // needed to start an activity from a service.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, Activity_permission.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("what_permission", 2424);
            startActivity(intent);
        }
    }

    /**
     * From Android 13 a receiver registered at runtime must say whether it is exported;
     * RECEIVER_NOT_EXPORTED limits these to system broadcasts and this app's own.
     */
    void register(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Media-browser clients bind with SERVICE_INTERFACE and get the browser binder from the
        // superclass; they do not count as bound screens.
        if (SERVICE_INTERFACE.equals(intent.getAction())) return super.onBind(intent);
        bound = true;
        handler.removeCallbacks(idleStop);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        // onUnbind returns true, so later binds arrive here; passing them through onBind keeps
        // bound and idleStop in step.
        onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (SERVICE_INTERFACE.equals(intent.getAction())) return super.onUnbind(intent);
        // When the last screen leaves, the whole queue is saved and the idle stop is scheduled a
        // minute out.
        bound = false;
        saveQueue(true);
        handler.postDelayed(idleStop, 60000);
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service, and then no action is
        // taken.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_TOGGLEPAUSE.equals(action)) {
            if (playing) pause();
            else play();
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_NEXT.equals(action)) {
            next(true);
        } else if (ACTION_PREVIOUS.equals(action)) {
            prev(true);
        } else if (ACTION_STOP.equals(action)) {
            close();
        }
        // START_STICKY has the system recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceRunning = false;
        // Saved before the player is released, since saveQueue reads the playing position from it.
        saveQueue(true);
        // Drops idleStop, pending clears and any posted focus or Cast work so none of it runs on a
        // destroyed service.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(mediaStateReceiver);
        unregisterReceiver(pauseReceiver);
        if (castContext != null)
            castContext.getSessionManager().removeSessionManagerListener(castListener, CastSession.class);
        audioManager.abandonAudioFocus(focusListener);
        mediaSession.release();
        synchronized (this) {
            if (effects != null) effects.release();
            effects = null;
        }
        // prepared is cleared before release so position() and duration() return -1 rather than
        // touching the player.
        prepared = playing = false;
        player.release();
        player = null;
        stopForeground(true);
        super.onDestroy();
    }

    // ---- queue ----

    public synchronized void openQueue(long[] list, int position) {
        // Replaces the whole queue and the shuffle history; nothing starts playing, so callers
        // such as playFromMediaId call play() after.
        queue.clear();
        history.clear();
        if (list != null)
            for (long id : list) queue.add(id);
        // Notified before openCurrent so the new queue is saved in full first.
        notifyChange(QUEUE_CHANGED);
        // -1 starts at a random track (the list is played shuffled)
        playPos = queue.isEmpty() ? -1 : position < 0 ? random.nextInt(queue.size()) : Math.min(position, queue.size() - 1);
        openCurrent();
    }

    public synchronized void enqueue(long[] list, int action) {
        // Any action other than 1 and 3 inserts after the current track without playing, like 2.
        if (list == null || list.length == 0) return;
        // 3 adds at the end; 1 (now) and 2 (next) insert after the current track
        int at = action == 3 || playPos < 0 ? queue.size() : playPos + 1;
        for (int i = 0; i < list.length; i++) queue.add(at + i, list[i]);
        // History holds positions, so it is cleared when the insertion shifted later entries;
        // adding at the very end shifts nothing.
        if (at < queue.size() - list.length) history.clear();
        notifyChange(QUEUE_CHANGED);
        // Action 1 loads and plays the first new id; otherwise, if nothing was loaded, the first
        // entry is loaded without playing.
        if (action == 1) {
            gotoPos(at, true);
        } else if (playPos < 0) {
            playPos = 0;
            openCurrent();
        }
    }

    public synchronized void moveQueueItem(int from, int to) {
        int len = queue.size();
        if (len == 0) return;
        // Both indexes are clamped into the queue rather than rejected.
        from = Math.max(0, Math.min(from, len - 1));
        to = Math.max(0, Math.min(to, len - 1));
        // to is an index in the list after the removal. Example: [a,b,c,d,e] with playPos 2 (c),
        // moving 0 to 3 gives [b,c,d,a,e] and playPos 1 by the first else-branch.
        queue.add(to, queue.remove(from));
        if (playPos == from) playPos = to;
        else if (from < playPos && playPos <= to) playPos--;
        else if (to <= playPos && playPos < from) playPos++;
        // Any stored shuffle position may now point at another track, so the history is dropped.
        history.clear();
        notifyChange(QUEUE_CHANGED);
    }

    public synchronized void swapQueueItems(int a, int b) {
        // Out-of-range indexes make the call do nothing.
        if (a < 0 || b < 0 || a >= queue.size() || b >= queue.size()) return;
        Collections.swap(queue, a, b);
        // The loaded track keeps playing; playPos follows it to its new index.
        if (playPos == a) playPos = b;
        else if (playPos == b) playPos = a;
        history.clear();
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Removes positions first..last (clamped; (0, Integer.MAX_VALUE) clears the queue). When the
     * current track goes, the track now at its place plays on (or playback stops when the queue is
     * empty). Returns the number removed.
     */
    public synchronized int removeTracks(int first, int last) {
        // afterRemove runs once per call, and only when something was removed.
        int n = removeRange(first, last);
        if (n > 0) afterRemove();
        return n;
    }

    /**
     * Removes every occurrence of these ids. Returns the number removed.
     */
    public synchronized int removeIds(long[] ids) {
        // Each id's occurrences are searched from the end, so a removal never shifts an index
        // still to be checked; removeRange fixes playPos for each one.
        int n = 0;
        if (ids != null)
            for (long id : ids)
                for (int i = queue.size() - 1; i >= 0; i--)
                    if (queue.get(i) == id) n += removeRange(i, i);
        if (n > 0) afterRemove();
        return n;
    }

    int removeRange(int first, int last) {
        // Both bounds are clamped to the queue; a range wholly outside it, or an empty queue,
        // removes nothing.
        if (last < first) return 0;
        first = Math.max(first, 0);
        last = Math.min(last, queue.size() - 1);
        if (last < first) return 0;
        // If the range holds the current entry, playPos moves to the first removed index, where
        // the next surviving entry will land. Example: queue of 6, playPos 4, removing 1..2 leaves
        // playPos 2 via the else-branch.
        if (first <= playPos && playPos <= last) {
            playPos = first;
            currentGone = true;
        } else if (playPos > last) {
            playPos -= last - first + 1;
        }
        // The caller must run afterRemove to notify and reload; this only edits the list and
        // playPos.
        queue.subList(first, last + 1).clear();
        return last - first + 1;
    }

    void afterRemove() {
        // Positions shifted, so the shuffle history no longer fits.
        history.clear();
        notifyChange(QUEUE_CHANGED);
        if (currentGone) {
            currentGone = false;
            if (queue.isEmpty()) {
                playPos = -1;
                // With nothing left, openCurrent at -1 resets the player and clears the track
                // details.
                openCurrent();
                notifyChange(PLAYSTATE_CHANGED);
            } else {
                // If the removed range reached the end, playback wraps to the first entry. The
                // argument playing is read before gotoPos runs openCurrent, so a track that was
                // playing goes on playing.
                gotoPos(playPos >= queue.size() ? 0 : playPos, playing);
            }
        }
    }

    /**
     * Jumps to a queue index; plays there if play is set. The current index is left alone.
     */
    public synchronized void setQueuePosition(int pos, boolean play) {
        // A request for the already loaded and prepared entry is ignored, so it does not restart.
        if (pos < 0 || pos >= queue.size() || (pos == playPos && prepared)) return;
        // In shuffle the entry being left goes into the history, so prev can come back to it.
        if (shuffleMode == 1 && playPos >= 0) history.add(playPos);
        gotoPos(pos, play);
    }

    public synchronized long[] getCurrentQueue() {
        // A copy, so callers and background work can't change the queue through it.
        long[] list = new long[queue.size()];
        for (int i = 0; i < list.length; i++) list[i] = queue.get(i);
        return list;
    }

    public synchronized void setShuffleMode(int mode) {
        if (mode == shuffleMode) return;
        // Any mode change starts a fresh shuffle round.
        shuffleMode = mode;
        history.clear();
        // Switching to auto with an empty queue adds one random track and loads it paused.
        if (mode == 2 && queue.isEmpty() && addRandomTrack()) {
            playPos = 0;
            openCurrent();
        }
        saveQueue(false);
    }

    public synchronized void setRepeatMode(int mode) {
        // No range check; in nextPos any value other than 1 and 2 behaves as off.
        repeatMode = mode;
        saveQueue(false);
    }

    // Auto shuffle: one random music track of the library at the end of the queue.
    boolean addRandomTrack() {
        // The pick is uniform over all music rows and may repeat a track already queued; false
        // means no rows or a failed query. Callers hold the service lock.
        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
            if (c != null && c.getCount() > 0 && c.moveToPosition(random.nextInt(c.getCount()))) {
                queue.add(c.getLong(0));
                notifyChange(QUEUE_CHANGED);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return false;
    }

    /**
     * The position after the current one, or -1 to stop. force is a user's skip: it wraps at the
     * end and leaves repeat-current.
     */
    int nextPos(boolean force) {
        int len = queue.size();
        if (len == 0) return -1;
        // Repeat-current replays the same entry; with nothing loaded it starts at 0.
        if (repeatMode == 1 && !force) return Math.max(playPos, 0);
        if (shuffleMode == 1) {
            ArrayList<Integer> left = new ArrayList<>();
            for (int i = 0; i < len; i++)
                if (i != playPos && !history.contains(i)) left.add(i);
            if (left.isEmpty()) {
                // A finished round ends playback unless repeat-all is on or the user forced the
                // skip; then a new round starts with only the current entry excluded, or included
                // when it is the only one. Example: 3 entries, playPos 1, history [0, 2] leaves no
                // candidate; with repeat-all the new candidates are 0 and 2.
                if (repeatMode != 2 && !force) return -1;
                history.clear();
                for (int i = 0; i < len; i++)
                    if (i != playPos || len == 1) left.add(i);
            }
            return left.get(random.nextInt(left.size()));
        }
        if (playPos >= len - 1) {
            // Auto shuffle at the last entry appends a random track and moves onto it; if none can
            // be added, the wrap rule below applies.
            if (shuffleMode == 2 && addRandomTrack()) return playPos + 1;
            // Example: 5 entries at playPos 4 give 0 with repeat-all or a forced skip, otherwise
            // -1.
            return repeatMode == 2 || force ? 0 : -1;
        }
        return playPos + 1;
    }

    public synchronized void next(boolean play) {
        // Always a forced skip, so the user's next wraps at the end and ignores repeat-current; -1
        // comes back only for an empty queue.
        int pos = nextPos(true);
        if (pos < 0) return;
        if (shuffleMode == 1 && playPos >= 0) history.add(playPos);
        gotoPos(pos, play);
    }

    public synchronized void prev(boolean play) {
        int len = queue.size();
        if (len == 0) return;
        int pos;
        // In shuffle, previous returns to the last entry in the history and removes it; otherwise
        // it steps back one, wrapping from 0 to the last entry.
        if (shuffleMode == 1 && !history.isEmpty()) pos = history.remove(history.size() - 1);
        else pos = playPos > 0 ? playPos - 1 : len - 1;
        gotoPos(pos, play);
    }

    synchronized void onTrackEnded() {
        // Unforced, so repeat and the end of the queue are respected.
        int pos = nextPos(false);
        if (pos < 0) {
            // At the end the player stays prepared at its last position; only the state changes.
            playing = false;
            notifyChange(PLAYSTATE_CHANGED);
            return;
        }
        // The same entry again (repeat-current, or repeat-all over a single entry) rewinds instead
        // of reloading, so uncounted stays false and the replay is not added to the history again.
        if (pos == playPos) {
            player.seekTo(0);
            play();
            return;
        }
        if (shuffleMode == 1 && playPos >= 0) history.add(playPos);
        gotoPos(pos, true);
    }

    void gotoPos(int pos, boolean play) {
        // Not synchronized itself; its callers hold the service lock.
        playPos = pos;
        openCurrent();
        // play() sends its own PLAYSTATE_CHANGED; without play the paused state is sent here.
        if (play) play();
        else notifyChange(PLAYSTATE_CHANGED);
    }

    // ---- the current track ----

    /**
     * Loads the track at playPos into the player (stopping what played) and reads its details
     * from MediaStore. A track started from the audiobook bookmarks resumes at its stored place.
     */
    void openCurrent() {
        // Runs before reset(), while the player still holds the outgoing track's position and
        // duration.
        savePlayHistory();
        playing = false;
        prepared = false;
        player.reset();
        if (playPos < 0 || playPos >= queue.size()) {
            curId = curAlbumId = curArtistId = -1;
            curTitle = curAlbum = curArtist = curComposer = curPath = null;
            curYear = 0;
            notifyChange(META_CHANGED);
            return;
        }
        curId = queue.get(playPos);
        // refresh(false) fills the details without notifying; META_CHANGED is sent once below.
        refresh(false);
        pending = true;
        handler.postDelayed(new ClearPendingRunnable(this), 500);
        // prepare() is synchronous, so prepared is settled when the next line reads it; the track
        // is loaded by MediaStore id, not by curPath.
        prepare(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, curId), null);
        // Only a track that loaded is counted in the listening history, on its first play.
        uncounted = prepared;
        if (MyApplication.appState.fromBookmark) {
            // The bookmark flag is used up by this load even when the track failed or has no
            // stored place; the seek is made only inside the track's length.
            MyApplication.appState.fromBookmark = false;
            long pos = BookmarkUtils.getBookmarkProgress(this, curId);
            if (prepared && pos > 0 && pos < player.getDuration()) player.seekTo((int) pos);
        }
        notifyChange(META_CHANGED);
        // While casting, each song opened goes on the device; the local player stays silent.
        if (casting && prepared) new CastMediaLoader().load(castSession);
    }

    void prepare(Uri uri, String path) {
        // preparing is true only during this call; the binder's isPreparing reports it.
        preparing = true;
        try {
            if (uri != null) player.setDataSource(this, uri);
            else player.setDataSource(path);
            player.prepare();
            // reset() clears looping, so the flag is applied again to each new source.
            player.setLooping(looping);
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the player goes back to idle and prepared stays false.
            player.reset();
        }
        preparing = false;
    }

    /**
     * Plays a file by path: the MediaStore track with that path, or else the bare file.
     */
    public synchronized void openFile(String path) {
        if (path == null) return;
        long id = -1;
        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
            // The MediaStore row whose DATA equals the path exactly; the first match wins.
            if (c != null && c.moveToFirst()) id = c.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        if (id >= 0) {
            // A known file becomes a one-entry queue, loaded but not playing.
            openQueue(new long[]{id}, 0);
            return;
        }
        queue.clear();
        history.clear();
        playPos = -1;
        // openCurrent at -1 resets the player and clears the details, so curPath and curTitle must
        // be set after it. curId stays -1, so the file is never counted or given a play-history
        // entry.
        openCurrent();
        curPath = path;
        curTitle = new File(path).getName();
        // play() later uses this prepared source directly, since with playPos -1 it reopens
        // nothing.
        prepare(null, path);
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    public synchronized void resetPlayer() {
        // The queue and playPos stay; the next play() reopens the current entry, when there is
        // one, because prepared is false.
        playing = prepared = false;
        player.reset();
        notifyChange(PLAYSTATE_CHANGED);
    }

    /**
     * Reads the current track's details from MediaStore again (after a tag edit).
     */
    public synchronized void refresh(boolean notify) {
        Cursor c = null;
        try {
            c = getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, curId),
                    COLUMNS, null, null, null);
            // When no row matches, the fields keep the values they had.
            if (c != null && c.moveToFirst()) {
                curTitle = c.getString(0);
                curAlbum = c.getString(1);
                curArtist = c.getString(2);
                curAlbumId = c.getLong(3);
                curArtistId = c.getLong(4);
                curYear = c.getInt(5);
                curComposer = c.getString(6);
                curPath = c.getString(7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        if (notify) notifyChange(META_CHANGED);
    }

    String titleOf(long id) {
        Cursor c = null;
        try {
            c = getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                    new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
            // null when the id has no row or the query fails.
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    // Stores the audiobook resume position of the track being left or paused.
    void savePlayHistory() {
        // Position and duration are read now, on the caller's thread; only the storing runs on the
        // new thread.
        if (prepared && curId >= 0)
            new Thread(new PlayHistoryRunnable(this, curId, player.getCurrentPosition(), player.getDuration())).start();
    }

    /**
     * Puts the current song into the listening history and renews the suggested marks, in order
     * on the serial background executor.
     */
    void countPlay() {
        // Cleared first so a later play() of the same load does not count it again.
        uncounted = false;
        final long id = curId;
        // The id and queue are copied now, so track changes before the task runs don't alter what
        // is recorded.
        final long[] list = getCurrentQueue();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                PlaylistUtils.addToHistory(this, id);
                PlaylistUtils.update(this, list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // ---- playback ----

    public synchronized void play() {
        pausedByFocus = false;
        // After resetPlayer, a player error or a failed load, the current entry is loaded again;
        // if that fails too, play does nothing.
        if (!prepared && playPos >= 0) openCurrent();
        if (!prepared) return;
        // While casting the device plays; the local player is neither started nor given audio
        // focus.
        if (casting) {
            castSession.getRemoteMediaClient().play();
            playing = true;
            notifyChange(PLAYSTATE_CHANGED);
            return;
        }
        // Focus is requested before starting so the focus listener can pause and duck this
        // playback.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        playing = true;
        // The first start of each loaded track adds it to the listening history.
        if (uncounted && curId >= 0) countPlay();
        // After start(), since applyParams acts only while playing.
        applyParams();
        handler.removeCallbacks(idleStop);
        notifyChange(PLAYSTATE_CHANGED);
    }

    public synchronized void pause() {
        pausedByFocus = false;
        // When not playing there is nothing to do and nothing is saved.
        if (!playing) return;
        if (casting) castSession.getRemoteMediaClient().pause();
        else player.pause();
        playing = false;
        // Stores the resume place and the queue position so a restart comes back here.
        savePlayHistory();
        saveQueue(false);
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void pause(String reason) {
        pause();
    }

    // Pauses and takes the notification away; the service ends once no screen is bound.
    synchronized void close() {
        // pause() runs first so the position is saved before the notification goes.
        pause();
        shown = false;
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // If a screen is bound the service stays; it stops a minute after the last unbind through
        // idleStop, unless something plays or binds by then.
        if (!bound) stopSelf();
    }

    public synchronized void closeExternalStorageFiles() {
        // The queue stays; the player is emptied and the screens are told to refresh track and
        // queue.
        pause();
        resetPlayer();
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    public synchronized long seek(long pos) {
        if (!prepared) return -1;
        // Clamped into the track. Example: duration 180000 ms, 200000 gives 180000 and -5 gives 0.
        // -1 means nothing is loaded.
        pos = Math.max(0, Math.min(pos, player.getDuration()));
        // While casting the device seeks; the bound comes from the local player, which holds the
        // same track.
        if (casting) castSession.getRemoteMediaClient().seek(pos);
        else player.seekTo((int) pos);
        return pos;
    }

    public synchronized long position() {
        // -1 when nothing is loaded; updateSession passes these values on to the media session.
        return prepared ? player.getCurrentPosition() : -1;
    }

    public synchronized long duration() {
        return prepared ? player.getDuration() : -1;
    }

    public synchronized int audioSessionId() {
        // 0 after onDestroy has released the player.
        return player != null ? player.getAudioSessionId() : 0;
    }

    void setSpeed(float value) {
        // Stored even when paused; play() applies it on the next start.
        speed = value;
        applyParams();
    }

    void setPitch(float value) {
        pitch = value;
        applyParams();
    }

    // Only while playing: setting the params of a paused player starts it on some versions.
    void applyParams() {
        // PlaybackParams needs Android 6.0; any exception, such as for values the player refuses,
        // is logged and the earlier rate stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && prepared && playing) {
            try {
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void setLooping(boolean loop) {
        looping = loop;
        // Stored as well as set, since prepare() reapplies it after each reset.
        player.setLooping(loop);
    }

    public void setCasting(boolean on) {
        // Only the flag; the session and loading are handled by onCastConnected.
        casting = on;
    }

    // The current song goes on the session's device, and the local player stops.
    public void onCastConnected(CastSession session) {
        setCasting(true);
        castSession = session;
        // The local player pauses without changing playing; the device starts the song itself when
        // the load finishes.
        if (player.isPlaying()) player.pause();
        new CastMediaLoader().load(session);
    }

    // A screen tells of a Cast connection. Once the session manager's other listeners (this
    // service's own among them) have run, the current session is taken unless the service casts
    // already.
    public void onCastConnected() {
        handler.post(() -> {
            CastSession session = castContext == null ? null : castContext.getSessionManager().getCurrentCastSession();
            if (session != null && !casting) onCastConnected(session);
        });
    }

    public void onPlaylistsLoaded() {
        // Screens subscribed on EventBus match this exact String.
        EventBus.getDefault().post("playslschnged");
    }

    public void onLibraryReady(boolean success) {
        libraryReady = true;
        // Each parked browse request is answered, then the list is emptied so none is answered
        // twice.
        for (Runnable answer : pendingBrowse) answer.run();
        pendingBrowse.clear();
    }

    // ---- media browser ----
    // Ids: a category, then '/' and a name, then '|' and a song's MediaStore id (MediaIdHelper).

    static final String ROOT = "__ROOT__";
    /**
     * CATEGORIES and CATEGORY_TITLES are parallel: entry i of one is titled by entry i of the
     * other.
     */
    static final String[] CATEGORIES = {"__BY_ALBUM__", "__BY_ARTIST__", "__BY_GENRE__", "__BY_FOLDER__", "__BY_PLAYLIST__"};
    static final int[] CATEGORY_TITLES = {R.string.album, R.string.artist, R.string.genres, R.string.directory, R.string.playlist};

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root id, ROOT, with no extras.
        return new BrowserRoot(ROOT, null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        if (libraryReady) {
            result.sendResult(children(parentId));
        } else {
            // detach() must come before returning; it tells the browser framework the result will
            // be sent later, from onLibraryReady.
            result.detach();
            pendingBrowse.add(() -> result.sendResult(children(parentId)));
        }
    }

    List<MediaBrowserCompat.MediaItem> children(String parentId) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Three levels: ROOT lists the categories, an id without '/' lists the names in that
        // category, and an id with '/' lists that name's playable songs.
        int slash = parentId.indexOf('/');
        if (ROOT.equals(parentId)) {
            for (int i = 0; i < CATEGORIES.length; i++)
                items.add(browsable(MediaIdHelper.createMediaId(null, CATEGORIES[i]), getString(CATEGORY_TITLES[i])));
        } else if (slash < 0) {
            for (String name : names(parentId))
                items.add(browsable(MediaIdHelper.createMediaId(null, parentId, name), name));
        } else {
            String category = parentId.substring(0, slash), name = parentId.substring(slash + 1);
            for (MediaSessionCompat.QueueItem song : MediaQueueUtils.buildQueue(songs(category, name), category, name))
                items.add(new MediaBrowserCompat.MediaItem(song.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return items;
    }

    MediaBrowserCompat.MediaItem browsable(String mediaId, String title) {
        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId).setTitle(title).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    Collection<String> names(String category) {
        switch (category) {
            // TreeSet copies give sorted names without duplicates; folder paths are returned in
            // the library's own order.
            case "__BY_ALBUM__": return new TreeSet<>(library.songsByAlbum.keySet());
            case "__BY_ARTIST__": return new TreeSet<>(library.albumsByArtist.keySet());
            case "__BY_GENRE__": return new TreeSet<>(library.songsByGenre.keySet());
            case "__BY_FOLDER__": return library.folderPaths;
            case "__BY_PLAYLIST__": return new TreeSet<>(library.dbSongsByAlbum.keySet());
            default: return Collections.emptyList();
        }
    }

    Iterable<MediaMetadataCompat> songs(String category, String name) {
        switch (category) {
            // Mirrors names(): each category maps to the matching library lookup, and unknown
            // categories give no songs.
            case "__BY_ALBUM__": return library.getSongsByAlbum(name);
            case "__BY_ARTIST__": return library.getSongsByArtist(name);
            case "__BY_GENRE__": return library.getSongsByGenre(name);
            case "__BY_FOLDER__": return library.getSongsInFolder(name);
            case "__BY_PLAYLIST__": return library.getCachedAlbumSongs(name);
            default: return Collections.emptyList();
        }
    }

    /** Plays the list that a song's media id names, from that song, as the service's queue. */
    public void playFromMediaId(String mediaId) {
        // The category ends at the first '/', the song id starts after the last '|'. Example:
        // "__BY_ALBUM__/Blue|42" gives category "__BY_ALBUM__", name "Blue" and song id "42"; an
        // id without '/', or whose last '|' is missing or before the '/', is ignored.
        int slash = mediaId.indexOf('/'), bar = mediaId.lastIndexOf('|');
        if (slash < 0 || bar < slash) return;
        String musicId = mediaId.substring(bar + 1);
        ArrayList<Long> ids = new ArrayList<>();
        int position = -1;
        for (MediaMetadataCompat song : songs(mediaId.substring(0, slash), mediaId.substring(slash + 1, bar))) {
            String id = song.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            // The first song with the requested id sets the start; every song of the list goes
            // into the queue. Each media id must be a number, as parseLong reads it.
            if (position < 0 && id.equals(musicId)) position = ids.size();
            ids.add(Long.parseLong(id));
        }
        // An id not found in its list changes nothing.
        if (position < 0) return;
        long[] list = new long[ids.size()];
        for (int i = 0; i < list.length; i++) list[i] = ids.get(i);
        openQueue(list, position);
        play();
    }

    void playFirstArtist() {
        List<MediaSessionCompat.QueueItem> songs = MediaQueueUtils.buildFirstArtistQueue(library);
        // With an empty library play() is called, which plays only if a source is already loaded.
        if (songs.isEmpty()) play();
        else playFromMediaId(songs.get(0).getDescription().getMediaId());
    }

    // ---- events, saved state, notification ----

    /**
     * Tells the screens (EventBus, the String itself) and outside listeners (a broadcast with the
     * track's details) what changed, and keeps the saved state, media session and notification
     * in step.
     */
    public void notifyChange(String what) {
        // Listeners see the cur fields as they are at the moment of the call, so callers set them
        // before notifying.
        EventBus.getDefault().post(what);
        Intent intent = new Intent(what);
        intent.putExtra("id", curId);
        intent.putExtra("artist", curArtist);
        intent.putExtra("album", curAlbum);
        intent.putExtra("track", curTitle);
        intent.putExtra("playing", playing);
        sendBroadcast(intent);
        // QUEUE_CHANGED saves the whole queue; META_CHANGED saves the position and updates the
        // session and notification; PLAYSTATE_CHANGED only updates the session and notification.
        if (QUEUE_CHANGED.equals(what)) {
            saveQueue(true);
        } else if (META_CHANGED.equals(what) || PLAYSTATE_CHANGED.equals(what)) {
            if (META_CHANGED.equals(what)) saveQueue(false);
            updateSession();
        }
    }

    /**
     * Saves position, shuffle and repeat, and with full also the queue itself.
     */
    public void saveQueue(boolean full) {
        // Nothing is written before onCreate sets prefs.
        if (!queueIsSaveable || prefs == null) return;
        SharedPreferences.Editor ed = prefs.edit();
        if (full) {
            StringBuilder sb = new StringBuilder();
            // Ids are joined with a trailing comma, e.g. [12, 7] is stored as "12,7,"; reloadQueue
            // skips the empty piece after the last comma.
            for (long id : queue) sb.append(id).append(',');
            ed.putString("queue", sb.toString());
        }
        ed.putInt("curpos", playPos);
        // 0 when nothing is loaded.
        ed.putLong("seekpos", prepared ? player.getCurrentPosition() : 0);
        ed.putInt("repeatmode", repeatMode);
        ed.putInt("shufflemode", shuffleMode);
        // apply() writes in the background, so the calling thread does not wait for the disk.
        ed.apply();
    }

    /**
     * Restores what saveQueue stored and loads the current track at its saved place, paused.
     */
    public void reloadQueue() {
        long seekpos = prefs.getLong("seekpos", 0);
        int pos = prefs.getInt("curpos", 0);
        repeatMode = prefs.getInt("repeatmode", 0);
        shuffleMode = prefs.getInt("shufflemode", 0);
        queue.clear();
        history.clear();
        // An empty or missing string gives an empty queue, and the method returns with playPos -1.
        for (String s : prefs.getString("queue", "").split(","))
            if (!s.isEmpty()) queue.add(Long.parseLong(s));
        // A saved position outside the restored queue falls back to 0.
        playPos = queue.isEmpty() ? -1 : pos < 0 || pos >= queue.size() ? 0 : pos;
        if (playPos < 0) return;
        openCurrent();
        // The saved seek is used only if the track loaded and the seek lies inside it; the track
        // stays paused, and the position is written back.
        if (prepared && seekpos > 0 && seekpos < player.getDuration()) {
            player.seekTo((int) seekpos);
            saveQueue(false);
        }
    }

    void updateSession() {
        // Returns when there is no session yet.
        if (mediaSession == null) return;
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, curTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, curArtist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, curAlbum)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration()).build());
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, position(), playing ? speed : 0)
                .build());
        updateNotification();
    }

    PendingIntent action(String action) {
        // The request code is the action's hash, one per action; Android 12 requires each
        // PendingIntent to state its mutability, here FLAG_IMMUTABLE.
        return PendingIntent.getService(this, action.hashCode(), new Intent(action).setClass(this, MediaPlaybackService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The media notification: in the foreground while playing, dismissable while paused. It
     * first shows when playback starts.
     */
    void updateNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // No title means nothing to show, so the notification and foreground state are removed.
        if (!notificationsEnabled || curTitle == null) {
            shown = false;
            stopForeground(true);
            nm.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Swiping the notification away sends ACTION_STOP, the same as Close; the compact view
        // shows actions 0 to 2, previous, play/pause and next.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(playing ? R.drawable.noti_ic_play : R.drawable.noti_ic_pause)
                .setContentTitle(curTitle)
                .setContentText(curArtist)
                .setSubText(curAlbum)
                .setOngoing(playing)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(action(ACTION_STOP))
                .addAction(android.R.drawable.ic_media_previous, "Previous", action(ACTION_PREVIOUS))
                .addAction(playing ? R.drawable.noti_ic_pause : R.drawable.noti_ic_play, playing ? "Pause" : "Play", action(ACTION_TOGGLEPAUSE))
                .addAction(android.R.drawable.ic_media_next, "Next", action(ACTION_NEXT))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", action(ACTION_STOP))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken()).setShowActionsInCompactView(0, 1, 2));
        // The launcher intent can be null, and then the notification has no tap action.
        if (open != null)
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Playing: foreground and ongoing. Paused after having been shown: foreground ends but the
        // notification stays, now dismissable. Never shown: nothing is posted, so the paused track
        // restored at startup shows no notification.
        if (playing) {
            shown = true;
            startForeground(NOTIFICATION_ID, builder.build());
        } else if (shown) {
            stopForeground(false);
            nm.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * The binder clients get.
     */
    public static class ServiceBinder extends PlaybackRemote.PlaybackStub {
        /**
         * A weak reference, so a client still holding this binder doesn't keep the destroyed
         * service in memory; s() returns null once it is gone.
         */
        public final WeakReference<MediaPlaybackService> serviceRef;

        public ServiceBinder(MediaPlaybackService service) {
            serviceRef = new WeakReference<>(service);
        }

        MediaPlaybackService s() {
            return serviceRef.get();
        }

        @Override
        public void skipToPrevious(boolean play) {
            s().prev(play);
        }

        @Override
        public void skipToNext(boolean play) {
            s().next(play);
        }

        @Override
        public void setQueuePosition(int index) {
            // Keeps the current play state: the jump plays only if playback is running now.
            s().setQueuePosition(index, s().playing);
        }

        @Override
        public void jumpToQueuePosition(int position, boolean play) {
            s().setQueuePosition(position, play);
        }

        @Override
        public void playNext() {
            s().next(true);
        }

        @Override
        public void playPrevious() {
            s().prev(true);
        }

        @Override
        public long getCurrentAudioId() {
            return s().curId;
        }

        @Override
        public long getCurrentAlbumId() {
            return s().curAlbumId;
        }

        @Override
        public long getCurrentArtistId() {
            return s().curArtistId;
        }

        @Override
        public int getCurrentYear() {
            return s().curYear;
        }

        @Override
        public String getCurrentComposer() {
            return s().curComposer;
        }

        @Override
        public String getCurrentPath() {
            return s().curPath;
        }

        @Override
        public String getPath() {
            return s().curPath;
        }

        @Override
        public String getTrackName() {
            return s().curTitle;
        }

        @Override
        public String getAlbumName() {
            return s().curAlbum;
        }

        @Override
        public String getArtistName() {
            return s().curArtist;
        }

        @Override
        public long getTrackDuration() {
            return s().duration();
        }

        @Override
        public long getPlaybackPosition() {
            return s().position();
        }

        @Override
        public long seek(long position) {
            return s().seek(position);
        }

        @Override
        public float getSpeed() {
            return s().speed;
        }

        @Override
        public void setPlaybackSpeedValue(float speed) {
            s().setSpeed(speed);
        }

        @Override
        public float getPitch() {
            return s().pitch;
        }

        @Override
        public void setPitch(float pitch) {
            s().setPitch(pitch);
        }

        @Override
        public int getQueueLength() {
            return s().queue.size();
        }

        @Override
        public int getQueueSize() {
            return s().queue.size();
        }

        @Override
        public int getAudioSession() {
            return s().audioSessionId();
        }

        @Override
        public int getSessionId() {
            return s().audioSessionId();
        }

        // 41: changes when storage is mounted (art cache version)
        @Override
        public int getMediaMountedCount() {
            return s().mediaMountedCount;
        }

        @Override
        public void openQueue(long[] trackList, int startPosition) {
            s().openQueue(trackList, startPosition);
        }

        // 28: 1 now, 2 next, 3 at the end
        @Override
        public void enqueueList(long[] trackIds, int insertionMode) {
            s().enqueue(trackIds, insertionMode);
        }

        @Override
        public long[] getQueue() {
            return s().getCurrentQueue();
        }

        @Override
        public int getQueuePosition() {
            return s().playPos;
        }

        @Override
        public long getQueueItemId(int position) {
            MediaPlaybackService s = s();
            synchronized (s) {
                // -1 for an index outside the queue; the lock keeps the range check and the read
                // together.
                return position >= 0 && position < s.queue.size() ? s.queue.get(position) : -1;
            }
        }

        @Override
        public int getQueueItemAt(int position) {
            // The id narrowed to int.
            return (int) getQueueItemId(position);
        }

        @Override
        public int getQueueIndexById(long trackId) {
            MediaPlaybackService s = s();
            synchronized (s) {
                // The first occurrence only, or -1.
                return s.queue.indexOf(trackId);
            }
        }

        @Override
        public String getQueueItemTitle(int position) {
            long id = getQueueItemId(position);
            // null when the index is outside the queue or the id has no MediaStore row.
            return id < 0 ? null : s().titleOf(id);
        }

        // 48: positions played before the current one in shuffle
        @Override
        public int[] getShuffleHistory() {
            MediaPlaybackService s = s();
            synchronized (s) {
                int[] list = new int[s.history.size()];
                // Copied under the lock so the array reflects one moment of the history.
                for (int i = 0; i < list.length; i++) list[i] = s.history.get(i);
                return list;
            }
        }

        @Override
        public void moveQueueItem(int fromPosition, int toPosition) {
            s().moveQueueItem(fromPosition, toPosition);
        }

        @Override
        public void swapQueueItems(int fromPosition, int toPosition) {
            s().swapQueueItems(fromPosition, toPosition);
        }

        @Override
        public int removeTracks(int first, int last) {
            return s().removeTracks(first, last);
        }

        // 38: remove every occurrence of these ids
        @Override
        public int removeTracksById(long[] trackIds) {
            return s().removeIds(trackIds);
        }

        @Override
        public int removeQueueItem(int position) {
            // Removes the single entry; returns 1, or 0 when the index is outside the queue.
            return s().removeTracks(position, position);
        }

        @Override
        public void removeFromQueue(int position) {
            s().removeTracks(position, position);
        }

        @Override
        public void clearQueueItem(int position) {
            s().removeTracks(position, position);
        }

        @Override
        public void removeTracksFrom(int position) {
            // removeRange clamps the upper bound to the end of the queue.
            s().removeTracks(position, Integer.MAX_VALUE);
        }

        @Override
        public boolean isPlaying() {
            return s().playing;
        }

        @Override
        public void play() {
            s().play();
        }

        @Override
        public void pause() {
            s().pause();
        }

        @Override
        public void stopPlayback() {
            // Stop means pause and rewind; the track stays loaded.
            s().pause();
            s().seek(0);
        }

        @Override
        public void setShuffleMode(int mode) {
            s().setShuffleMode(mode);
        }

        @Override
        public int getShuffleMode() {
            return s().shuffleMode;
        }

        @Override
        public void setRepeatMode(int mode) {
            s().setRepeatMode(mode);
        }

        @Override
        public int getRepeatMode() {
            return s().repeatMode;
        }

        @Override
        public boolean isLooping() {
            return s().looping;
        }

        @Override
        public void setLooping(boolean shouldLoop) {
            s().setLooping(shouldLoop);
        }

        @Override
        public void onCastConnected() {
            s().onCastConnected();
        }

        @Override
        public boolean isPreparing() {
            return s().preparing;
        }

        @Override
        public boolean isDrmProtected() {
            // Always false.
            return false;
        }

        @Override
        public void setNotificationsEnabled(boolean enabled) {
            s().notificationsEnabled = enabled;
            // Applied at once: disabling removes the notification; after re-enabling it comes back
            // while playback runs.
            s().updateNotification();
        }
    }
}
