/*
 * Plays a video file into a TextureView that fills this FrameLayout, driving a MediaPlayerWrapper
 * through open, prepare, start, pause and release. openVideo creates a fresh player and prepares
 * it asynchronously. resume either starts the player or, before preparation, sets
 * startWhenPrepared so that onPrepared starts it later, and onPrepared also seeks to the requested
 * start position. The released and prepared flags guard the queries and commands, so calls before
 * preparation or after release do nothing or return 0. The texture's Surface is handed to
 * whichever player exists, whether the surface or the player comes first, and onMeasure sizes the
 * texture from the box that VideoSizeMeasurer computes.
 */
package com.pelnotra.player.mp3player.white.vidplyr.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.pelnotra.player.mp3player.white.sak.vid.plyr.ResizeTextureView;

import app.permission.dialog.VideoSizeMeasurer;
import app.video.player.AudioFocusListener;
import app.video.player.DismissOnClickListener;
import app.video.player.SeekAndResumeTask;
import player.media.MediaPlayerWrapper;

/**
 * Video view: a FrameLayout holding a ResizeTextureView that shows a MediaPlayerWrapper. It sizes
 * the texture with VideoSizeMeasurer (resizeMode), takes audio focus while playing and tells its
 * listener when the player is prepared, done or changes state.
 */
public class sdVideoView extends FrameLayout implements MediaPlayerWrapper.Listener, TextureView.SurfaceTextureListener {

    /**
     * Callbacks for the host: onPrepared once the player is ready, onCompletion at the end of
     * playback, and onStateChanged whenever updateState reports the play state.
     */
    public interface PlaybackListener {
        void onPrepared();

        void onCompletion();

        void onStateChanged(boolean playing);
    }

    public MediaPlayerWrapper mediaPlayer;
    public boolean wasPlaying;
    public final Context context;
    /**
     * Starts true, so resume, seeks and queries do nothing until openVideo clears it.
     */
    public boolean released = true;
    public boolean seekPending;
    public boolean prepared;
    /**
     * Set by resume when it is called before preparation and consumed by onPrepared; pausePlayback
     * and release clear it, which cancels a pending start.
     */
    public boolean startWhenPrepared;
    /** False when the host (the floating player) handles audio focus itself. */
    public boolean manageAudioFocus = true;
    public long startPosition;
    /**
     * Rate applied when playback starts or while playing; at 1f the player's rate is left
     * untouched.
     */
    public float speed = 1f;
    public PlaybackListener listener;
    public final ResizeTextureView textureView;
    public final VideoSizeMeasurer measurer;
    public final AudioFocusListener focusListener;
    /**
     * Wraps the texture's SurfaceTexture; null until the texture is available and again after it
     * is destroyed.
     */
    public Surface surface;

    public sdVideoView(Context context) {
        this(context, null);
    }

    public sdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textureView = new ResizeTextureView(context, null);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        measurer = new VideoSizeMeasurer(this);
        focusListener = new AudioFocusListener(this);
    }

    /** Opens path and prepares it; playback starts once prepared if resume() was asked for. */
    public void openVideo(String path, long startMs) {
        // Releasing first drops any previous player and resets all flags, so openVideo can be
        // called again; released is then cleared for the new player.
        release();
        released = false;
        prepared = false;
        startPosition = startMs;
        mediaPlayer = new MediaPlayerWrapper();
        // Passing this view as listener lets onPrepared compare the calling player against
        // mediaPlayer.
        mediaPlayer.setListener(this);
        try {
            mediaPlayer.setDataSource(path);
            // If the texture is not available yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in setDataSource or prepareAsync goes through the same path as a player
            // error.
            onError(mediaPlayer, 1, 0);
        }
    }

    public void resume() {
        if (mediaPlayer == null || released) return;
        // Before preparation the start is deferred, and onPrepared calls resume again once ready.
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        if (manageAudioFocus) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        mediaPlayer.start();
        // Speed is applied after start because setSpeed only stores the value while nothing is
        // playing.
        if (speed != 1f) {
            mediaPlayer.setSpeed(speed);
        }
        updateState(true);
    }

    /** Pauses the player only; the caller tells the state through updateState. */
    public void pausePlayback() {
        // Clearing the flag also cancels a resume that is still waiting for preparation.
        startWhenPrepared = false;
        if (isPlayingNow()) {
            mediaPlayer.pause();
        }
    }

    public void updateState(boolean playing) {
        // Keeps the screen on exactly while playback is reported as playing.
        setKeepScreenOn(playing);
        if (listener != null) {
            listener.onStateChanged(playing);
        }
    }

    public boolean isPlayingNow() {
        // isPlaying is asked only of a prepared, unreleased player; otherwise the result is false.
        return mediaPlayer != null && prepared && !released && mediaPlayer.isPlaying();
    }

    public void seekToPosition(long ms) {
        if (mediaPlayer != null && prepared && !released) {
            mediaPlayer.seekTo(ms);
        }
    }

    public long getCurrentPosition() {
        // Returns 0 before preparation or after release.
        return (mediaPlayer != null && prepared && !released) ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return (mediaPlayer != null && prepared && !released) ? mediaPlayer.getDuration() : 0;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlayingNow()) {
            mediaPlayer.setSpeed(speed);
        }
    }

    public void selectTrack(int index) {
        try {
            // Needs a prepared player; any exception from the wrapper is logged and ignored.
            if (mediaPlayer != null && prepared) {
                mediaPlayer.selectTrack(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new mode takes effect in the measure pass that requestLayout triggers.
     */
    public void setResizeMode(int mode) {
        measurer.resizeMode = mode;
        requestLayout();
    }

    public void release() {
        // Can run when nothing is open: the flags, audio focus and keep-screen-on are still reset.
        released = true;
        prepared = false;
        startWhenPrepared = false;
        seekPending = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Focus is abandoned only when this view manages it, matching the request in resume.
        if (manageAudioFocus) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
        }
        setKeepScreenOn(false);
    }

    @Override
    public void onPrepared(MediaPlayerWrapper mp) {
        // Ignores a callback from a player that openVideo or release has already replaced.
        if (mp != mediaPlayer) return;
        prepared = true;
        // Example: openVideo(path, 30000) sets startPosition to 30000; with an Activity context
        // seekPending is set and a SeekAndResumeTask is posted, otherwise it seeks at once. A
        // start of 0 skips seeking.
        if (startPosition > 0) {
            if (context instanceof Activity) {
                seekPending = true;
                post(new SeekAndResumeTask(this, startPosition));
            } else {
                seekToPosition(startPosition);
            }
        }
        if (listener != null) {
            listener.onPrepared();
        }
        // Cleared before resume so the deferred start runs once.
        if (startWhenPrepared) {
            startWhenPrepared = false;
            resume();
        }
    }

    @Override
    public void onCompletion(MediaPlayerWrapper mp) {
        // Reports not playing, which lets the screen turn off, then tells the listener.
        updateState(false);
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayerWrapper mp, int what, int extra) {
        updateState(false);
        // The dialog needs a live Activity context; whether it shows or not, the method returns
        // true.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(android.R.string.VideoView_error_title)
                    .setMessage(android.R.string.VideoView_error_text_unknown)
                    .setPositiveButton(android.R.string.VideoView_error_button, new DismissOnClickListener(this))
                    .show();
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayerWrapper mp, int width, int height) {
        // The new dimensions go to the measurer, and requestLayout reruns onMeasure to resize the
        // texture.
        measurer.videoWidth = width;
        measurer.videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // This view always takes the full size it is offered; only the texture inside it is
        // fitted.
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(w, h);
        // The measurer gets AT_MOST specs of that size and fills measuredWidth and measuredHeight,
        // which are read below.
        measurer.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        // Mode 3 hands back the specs themselves, so only their sizes are taken.
        int mw = MeasureSpec.getSize(measurer.measuredWidth);
        int mh = MeasureSpec.getSize(measurer.measuredHeight);
        // A zero width or height leaves the texture's earlier videoSize in place.
        if (mw > 0 && mh > 0) {
            // The texture keeps the aspect it is given, so it gets the measured box's own.
            textureView.videoSize = new Point(mw, mh);
        }
        // The texture is measured to exactly the box, and the CENTER gravity of its layout params
        // centres it.
        textureView.measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        // Attaches to the current player if there is one; otherwise openVideo attaches it later.
        surface = new Surface(st);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // The player is detached first so it does not keep the surface that is released next.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells TextureView it may release the SurfaceTexture, since this view
        // keeps no reference to it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
