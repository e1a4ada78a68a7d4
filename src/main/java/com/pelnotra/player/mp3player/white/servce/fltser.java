/*
 * Plays one audio Uri in a small draggable overlay while running as a foreground service.
 * onStartCommand checks the intent and overlay permission and calls MusicUtils.pauseIfPlaying. It
 * builds the window once, then on each start shows the title and art and opens a fresh
 * MediaPlayer. prepareAsync leads to onPrepared, which starts playback. The buttons toggle play
 * and pause or stop the service, and onDestroy releases the player, gives up audio focus and
 * removes the window.
 */
package com.pelnotra.player.mp3player.white.servce;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.pelnotra.player.mp3player.white.R;

import app.image.ImageLoader;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;

/**
 * The floating audio player: an overlay window playing the "uri" extra with the art of album "id"
 * ("-1" when unknown). It pauses the main player, runs in the foreground, and the close button
 * stops the service; drag moves the window.
 */
public class fltser extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
    public static final String ACTION_START = "com.pelnotra.player.mp3player.white.ACTION_START";
    public static final String CHANNEL = "floating";
    public static final int NOTIFICATION_ID = 2;

    public MediaPlayer mediaPlayer;
    public boolean prepared;
    public WindowManager windowManager;
    public LinearLayout window;
    public WindowManager.LayoutParams windowParams;
    public ImageView artView;
    public TextView titleView;
    public ImageButton playButton;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without the start action or a "uri" extra is ignored and leaves any window
        // already showing in place.
        if (intent == null || !ACTION_START.equals(intent.getAction()) || intent.getStringExtra("uri") == null) {
            return START_NOT_STICKY;
        }
        // Without overlay permission the window could not be added, so the service stops before
        // showing anything.
        if (!MediaUtils.hasOverlayPermission(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        MusicUtils.pauseIfPlaying();
        startForeground(NOTIFICATION_ID, buildNotification());
        // A second start reuses the existing window and only replaces the shown info and the
        // player.
        if (window == null) {
            showWindow();
        }
        Uri uri = Uri.parse(intent.getStringExtra("uri"));
        showInfo(uri, intent.getStringExtra("id"));
        open(uri);
        return START_NOT_STICKY;
    }

    public android.app.Notification buildNotification() {
        // Notification channels exist from API 26; low importance keeps the ongoing notification
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.openwith_floating), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_music_note)
                .setContentTitle(getString(R.string.openwith_floating))
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }

    public void showWindow() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window = new LinearLayout(this);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setBackgroundColor(Color.BLACK);
        int size = MediaUtils.dpToPx(56);
        artView = new ImageView(this);
        artView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        window.addView(artView, new LinearLayout.LayoutParams(size, size));
        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setPadding(MediaUtils.dpToPx(8), 0, MediaUtils.dpToPx(8), 0);
        window.addView(titleView, new LinearLayout.LayoutParams(MediaUtils.dpToPx(140), ViewGroup.LayoutParams.WRAP_CONTENT));
        // button() adds to window, so the play and close buttons follow the title in that order.
        // The pause icon shows first because playback begins by itself once the player is
        // prepared.
        playButton = button(R.drawable.noti_ic_pause);
        ImageButton close = button(R.drawable.ic_close);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) pause();
                else play();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        // The window wraps its content: a 56 dp art square, a 140 dp single-line title and the two
        // buttons in one row.
        windowParams = OverlayWindow.params(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOnTouchListener(new OverlayWindow(windowManager, window, windowParams));
        windowManager.addView(window, windowParams);
    }

    public ImageButton button(int icon) {
        ImageButton b = new ImageButton(this);
        b.setImageResource(icon);
        b.setBackgroundColor(Color.TRANSPARENT);
        window.addView(b);
        return b;
    }

    /**
     * The title comes from the file's tags, else the Uri's last segment; the art from the album
     * id when it is known.
     */
    public void showInfo(Uri uri, String albumId) {
        String title = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, uri);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released whether or not reading the tags failed; a failure only
            // leaves title null.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        titleView.setText(title != null ? title : uri.getLastPathSegment());
        artView.setImageResource(R.drawable.music_default_sml);
        // "-1" marks an unknown album; a non-numeric id throws in parseLong and leaves the default
        // art.
        if (albumId != null && !albumId.equals("-1")) {
            try {
                long id = Long.parseLong(albumId);
                ImageLoader.getInstance().displayAlbumArt(PreferenceManager.getDefaultSharedPreferences(this), id,
                        "content://media/external/audio/albumart/" + id, artView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void open(Uri uri) {
        // releasePlayer clears prepared, so play, pause and isPlaying ignore the new player until
        // its onPrepared runs.
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A Uri that cannot be set as the data source ends the whole service.
            e.printStackTrace();
            stopSelf();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        play();
    }

    public void play() {
        // Calls made before preparation are dropped; the focus request's result is not checked, so
        // playback starts even when focus is refused.
        if (!prepared) {
            return;
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaPlayer.start();
        playButton.setImageResource(R.drawable.noti_ic_pause);
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        // The play icon is set even when nothing was playing, so the button shows the paused state
        // afterwards in both cases.
        playButton.setImageResource(R.drawable.ic_play);
    }

    public boolean isPlaying() {
        // prepared is checked first so mediaPlayer is not queried while it is null after
        // releasePlayer or still preparing.
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playButton.setImageResource(R.drawable.ic_play);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopSelf();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A ducking loss leaves playback running, and regaining focus does not resume it.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pause();
        }
    }

    public void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        // The window is nulled after removal so removeView runs only once.
        if (window != null) {
            windowManager.removeView(window);
            window = null;
        }
        stopForeground(true);
        super.onDestroy();
    }
}
