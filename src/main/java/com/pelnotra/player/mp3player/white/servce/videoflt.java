/*
 * Plays the app's shared list of video paths in a draggable overlay, starting at a clamped index
 * from the intent. onStartCommand reads MyApplication.instance.videoPaths, builds the window once
 * and opens the chosen video. Completion and the next button step through the list, and finishing
 * the last video stops the service. Audio focus is requested by the service through an
 * AudioFocusListener rather than by the video view, and onDestroy releases the view, abandons
 * focus and removes the window.
 */
package com.pelnotra.player.mp3player.white.servce;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.vidplyr.widget.sdVideoView;

import app.mediautil.MediaUtils;
import app.video.focus.AudioFocusListener;

import java.util.ArrayList;

/**
 * The floating video player: an overlay window playing MyApplication.videoPaths from the
 * "currentpos" extra at "key_vidtme" ms, moving on through the list; drag moves the window, the
 * close button stops the service.
 */
public class videoflt extends Service implements sdVideoView.PlaybackListener {
    public static final String ACTION_START = "com.pelnotra.player.mp3player.white.ACTION_START";

    public final String logTag = "videoflt";
    public sdVideoView videoView;
    public boolean wasPlaying;
    public boolean hasAudioFocus;
    public ArrayList<String> paths;
    public int currentIndex;
    public WindowManager windowManager;
    public FrameLayout window;
    public WindowManager.LayoutParams windowParams;
    public ImageButton playButton;
    public AudioFocusListener focusListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !ACTION_START.equals(intent.getAction())) {
            return START_NOT_STICKY;
        }
        paths = MyApplication.instance.videoPaths;
        // An empty or missing list, or no overlay permission, ends the service before any window
        // exists.
        if (paths == null || paths.isEmpty() || !MediaUtils.hasOverlayPermission(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The start index is clamped into the list: with 5 paths, a "currentpos" of 7 becomes 4
        // and -2 becomes 0.
        currentIndex = Math.max(0, Math.min(intent.getIntExtra("currentpos", 0), paths.size() - 1));
        if (window == null) {
            showWindow();
        }
        videoView.openVideo(paths.get(currentIndex), intent.getIntExtra("key_vidtme", 0));
        play();
        return START_NOT_STICKY;
    }

    public void showWindow() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        focusListener = new AudioFocusListener(this);
        window = new FrameLayout(this);
        window.setBackgroundColor(Color.BLACK);
        videoView = new sdVideoView(this);
        // Focus handling is turned off in the view because play() requests it with focusListener,
        // and onDestroy abandons it with the same listener.
        videoView.manageAudioFocus = false;
        videoView.listener = this;
        window.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(this);
        // button() adds to the bar, so the bar holds play, next and close in that order before it
        // is placed at the bottom centre.
        playButton = button(bar, R.drawable.noti_ic_pause);
        ImageButton next = button(bar, R.drawable.ic_next);
        ImageButton close = button(bar, R.drawable.ic_close);
        window.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) pause();
                else play();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        // 240 by 135 dp keeps the window at 16:9.
        windowParams = OverlayWindow.params(MediaUtils.dpToPx(240), MediaUtils.dpToPx(135));
        window.setOnTouchListener(new OverlayWindow(windowManager, window, windowParams));
        windowManager.addView(window, windowParams);
    }

    public ImageButton button(LinearLayout bar, int icon) {
        ImageButton b = new ImageButton(this);
        b.setImageResource(icon);
        b.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(b);
        return b;
    }

    public void play() {
        // Focus is requested only while not held; a refused request leaves hasAudioFocus false and
        // the video resumes anyway.
        if (!hasAudioFocus) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            setHasAudioFocus(am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
        videoView.resume();
    }

    public void pause() {
        videoView.pausePlayback();
        videoView.updateState(false);
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlayingNow();
    }

    public void setHasAudioFocus(boolean hasAudioFocus) {
        this.hasAudioFocus = hasAudioFocus;
    }

    public void playNext() {
        // At the last path the next button does nothing, whereas onCompletion at the last path
        // stops the service.
        if (currentIndex + 1 >= paths.size()) return;
        currentIndex++;
        videoView.openVideo(paths.get(currentIndex), 0);
        play();
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onCompletion() {
        // Example with 3 paths: finishing index 0 or 1 opens the next one from 0, finishing index
        // 2 ends the service.
        if (currentIndex + 1 < paths.size()) {
            playNext();
        } else {
            stopSelf();
        }
    }

    @Override
    public void onStateChanged(boolean playing) {
        // The view's listener is set before the buttons are created, so the button is checked for
        // null.
        if (playButton != null) {
            playButton.setImageResource(playing ? R.drawable.noti_ic_pause : R.drawable.ic_play);
        }
    }

    @Override
    public void onDestroy() {
        if (videoView != null) {
            videoView.release();
        }
        // focusListener is created only in showWindow, so a service stopped before any window
        // skips abandoning focus.
        if (focusListener != null) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
        }
        if (window != null) {
            windowManager.removeView(window);
            window = null;
        }
        super.onDestroy();
    }
}
