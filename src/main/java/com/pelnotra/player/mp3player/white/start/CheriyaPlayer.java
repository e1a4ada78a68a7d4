/*
 * Plays an audio Uri received from another app on a screen built in code, with its own MediaPlayer
 * rather than the app's playback service. onCreate resolves the Uri to a media store row, builds
 * the views from that result, binds to the music service and starts preparing the player.
 * onPrepared sets the seek range and starts playback, and progressUpdater refreshes the seek bar
 * and time every 500 ms while playing. The action buttons are enabled only when a media store id
 * was found, and errors show a toast and close the screen.
 */
package com.pelnotra.player.mp3player.white.start;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.image.ImageLoader;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.mediautil.PlaybackRemote;
import app.playback.ui.DeleteClickListener;
import app.playback.ui.FavoriteClickListener;
import app.playback.ui.OpenLibraryClickListener;
import app.playback.ui.QueueClickListener;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.AdActivity;

/**
 * The "open with" player: plays the audio Uri of an ACTION_VIEW intent with its own MediaPlayer,
 * with a seek bar and play/pause. When the file is in the media store (currentAudioId above 0) its
 * buttons play it in the app's queue, delete, share or cut it. The boolean extra
 * "showadinopenwith" (true when absent) shows a banner.
 */
public class CheriyaPlayer extends AdActivity implements ServiceConnection,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener {

    public PlaybackRemote service;
    public long currentAudioId = -1;
    public long albumId = -1;
    public String title;
    public String artist;
    public MusicUtils.ServiceToken token;
    public MediaPlayer mediaPlayer;
    public boolean prepared;
    public boolean showAd;
    public SeekBar seekBar;
    public TextView timeView;
    public ImageButton playButton;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The runnable reposts itself only while the player is playing, so pausing or completion ends
     * the chain and play() starts it again.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a data Uri there is nothing to play, so the screen closes before any view is
        // set.
        Uri uri = getIntent() == null ? null : getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        showAd = getIntent().getBooleanExtra("showadinopenwith", true);
        // resolveAudio must run before buildViews, since the header text, the album art and the
        // enabled state of the action buttons are read from its results.
        resolveAudio(uri);
        setContentView(buildViews());
        token = MusicUtils.bindToService(this, this);
        // The banner is requested here only if the inherited connected flag is already set at this
        // point.
        if (connected) {
            loadAd();
        }
        startPlayer(uri);
    }

    @Override
    public void loadAd() {
        // adHolder is inherited and may be null, in which case no banner is requested.
        if (showAd && adHolder != null) {
            adHolder.loadBanner(false, false);
        }
    }

    /**
     * Finds the media store row of the Uri: by id for media store Uris, by path for file Uris, and
     * by display name and size for other providers (a FileProvider Uri of the app among them).
     */
    public void resolveAudio(Uri uri) {
        // The column order fixes the indices read below: 0 id, 1 title, 2 artist, 3 album id.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};
        // The Uri's last segment stays the title when no row is found or a query throws;
        // currentAudioId and albumId then stay -1.
        title = uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            if ("file".equals(uri.getScheme())) {
                cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                        MediaStore.Audio.Media.DATA + "=?", new String[]{uri.getPath()}, null);
            } else if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                cursor = getContentResolver().query(uri, columns, null, null, null);
            } else {
                // Other providers give no file path, so the display name and byte size are read
                // from the provider and matched against DISPLAY_NAME and SIZE in the media store.
                Cursor info = getContentResolver().query(uri,
                        new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
                if (info != null) {
                    // A provider that returns no row or no display name leaves cursor null, so
                    // nothing is looked up.
                    if (info.moveToFirst() && info.getString(0) != null) {
                        title = info.getString(0);
                        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                                MediaStore.Audio.Media.DISPLAY_NAME + "=? AND " + MediaStore.Audio.Media.SIZE + "=?",
                                new String[]{title, String.valueOf(info.getLong(1))}, null);
                    }
                    info.close();
                }
            }
            // Only the first matching row is used; with no match the defaults set above remain.
            if (cursor != null && cursor.moveToFirst()) {
                currentAudioId = cursor.getLong(0);
                title = cursor.getString(1);
                artist = cursor.getString(2);
                albumId = cursor.getLong(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public View buildViews() {
        int pad = MediaUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView art = new ImageView(this);
        art.setImageResource(R.drawable.music_default_sml);
        art.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(art, new LinearLayout.LayoutParams(MediaUtils.dpToPx(64), MediaUtils.dpToPx(64)));
        // Art is loaded only for a known album; otherwise the default image stays.
        if (albumId > 0) {
            ImageLoader.getInstance().displayAlbumArt(PreferenceManager.getDefaultSharedPreferences(this), albumId,
                    "content://media/external/audio/albumart/" + albumId, art);
        }
        TextView titleView = new TextView(this);
        // With a known artist the text shows title and artist on two lines.
        titleView.setText(artist == null ? title : title + "\n" + artist);
        titleView.setPadding(pad, 0, 0, 0);
        titleView.setMaxLines(3);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(header);

        LinearLayout controls = new LinearLayout(this);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageButton(this);
        playButton.setImageResource(R.drawable.ic_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        controls.addView(playButton);
        seekBar = new SeekBar(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser separates drags from the setProgress calls in updateProgress, which
                // would otherwise seek the player on every tick; prepared blocks seeking before
                // the player is ready.
                if (fromUser && prepared) {
                    mediaPlayer.seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        timeView = new TextView(this);
        controls.addView(timeView);
        root.addView(controls);

        LinearLayout buttons = new LinearLayout(this);
        addButton(buttons, R.string.openwith_play_in_app, new OpenLibraryClickListener(this));
        addButton(buttons, R.string.send, new QueueClickListener(this));
        addButton(buttons, R.string.cut, new FavoriteClickListener(this));
        addButton(buttons, R.string.delete, new DeleteClickListener(this));
        root.addView(buttons);

        LinearLayout adContainer = new LinearLayout(this);
        adContainer.setId(R.id.linearlayout_ad);
        adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(adContainer);
        return root;
    }

    public void addButton(LinearLayout row, int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        // All four buttons are disabled when no media store id was found, that is while
        // currentAudioId is -1.
        button.setEnabled(currentAudioId > 0);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public void startPlayer(Uri uri) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failing setup goes through the same path as a playback error: toast, release and
            // finish.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Duration and positions are both in ms, so seek bar progress maps directly to player
        // position.
        seekBar.setMax(mp.getDuration());
        play();
    }

    public void play() {
        if (!prepared) {
            return;
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The focus request's result is not checked; playback starts either way.
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaPlayer.start();
        playButton.setImageResource(R.drawable.noti_ic_pause);
        // Removing before posting keeps a single updater chain when play is called while one is
        // already running.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setImageResource(R.drawable.ic_play);
        updateProgress();
    }

    public void togglePlayback() {
        if (prepared && mediaPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void updateProgress() {
        if (!prepared) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(position);
        // Positions are in ms and divided by 1000 for the time strings: 65432 ms is passed as 65
        // seconds.
        timeView.setText(MusicUtils.makeTimeString(this, position / 1000) + " / "
                + MusicUtils.makeTimeString(this, mediaPlayer.getDuration() / 1000));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playButton.setImageResource(R.drawable.ic_play);
        handler.removeCallbacks(progressUpdater);
        // Completion stops the updater and puts the bar back at 0.
        seekBar.setProgress(0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this, R.string.openwith_cannot_play, Toast.LENGTH_SHORT).show();
        // cleanUp runs before finish so the player is released at once; onDestroy calls it again,
        // when only the focus release has anything left to act on.
        cleanUp();
        finish();
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only full and transient losses pause; a ducking loss keeps playing and a regained focus
        // does not resume.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pause();
        }
    }

    /**
     * Stops and releases the preview player and gives up audio focus.
     */
    public void cleanUp() {
        handler.removeCallbacks(progressUpdater);
        prepared = false;
        if (mediaPlayer != null) {
            try {
                // stop throws in some player states, such as before preparation, so it is wrapped
                // to let release still run.
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder argument is ignored; the connected service is read from MusicUtils.service.
        service = MusicUtils.service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    public void onDestroy() {
        cleanUp();
        // Unbinds with the token from onCreate, after the local player has been released.
        MusicUtils.unbindFromService(token);
        token = null;
        super.onDestroy();
    }
}
