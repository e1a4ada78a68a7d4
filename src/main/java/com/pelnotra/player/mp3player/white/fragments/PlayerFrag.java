/*
 * Displays now-playing details that MainActivity pushes in through the public setters, and sends
 * user seeks back to it. While the fragment is resumed, a Handler loop asks the activity for the
 * playback position every 2000 ms. onPause sets the paused flag and drops the pending message, and
 * onResume restarts the loop.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.player.mp3player.white.MainActivity;
import com.pelnotra.player.mp3player.white.R;

public class PlayerFrag extends Fragment {
    private ImageView Imgview;
    private TextView txt_album;
    private TextView txt_title;
    private SeekBar seekBar;
    /**
     * Holds the elapsedRealtime time in milliseconds of the last seek request sent, and is reset
     * to 0 when a drag starts.
     */
    long anInt;
    private ImageButton imageButton_play;
    private boolean paused;
    private final Handler mHandler = new Handler() {
        public final void handleMessage(Message msg) {
            // Once the activity is finishing, the message is dropped without being rescheduled,
            // which ends the polling loop.
            if (getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    long pos = refreshPosition();
                    scheduleProgressUpdate(pos);
                    break;
            }
        }
    };


    /**
     * Asks the activity for the current position and returns 2000, the delay in milliseconds
     * before the next poll.
     */
    long refreshPosition() {
        ((MainActivity) getActivity()).requestPosition();
        return 2000L;
    }

    void scheduleProgressUpdate(long posDelay) {
        if (!paused) {
            Message msg = mHandler.obtainMessage(1);
            // Removing any queued poll first keeps at most one pending, so repeated calls do not
            // multiply the polling rate.
            mHandler.removeMessages(1);
            mHandler.sendMessageDelayed(msg, posDelay);
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View playerView = inflater.inflate(R.layout.player_frag, container, false);
        Imgview = (ImageView) playerView.findViewById(R.id.photo);
        seekBar = (SeekBar) playerView.findViewById(android.R.id.progress);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        // Progress runs from 0 to 1000, so seek requests carry a position on that scale rather
        // than a time.
        seekBar.setMax(1000);
        txt_title = (TextView) playerView.findViewById(R.id.txt_title);
        // A TextView scrolls a marquee only while it is selected.
        txt_title.setSelected(true);
        txt_album = (TextView) playerView.findViewById(R.id.txt_album);
        imageButton_play = (ImageButton) playerView.findViewById(R.id.btn_play);
        return playerView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag stops scheduleProgressUpdate from queuing again, and removeMessages cancels a
        // poll that is already waiting.
        this.paused = true;
        mHandler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
        refreshPosition();
        scheduleProgressUpdate(2000L);
    }

    boolean seekingTouch = false;

    // Called to notify the app of changes in the slider's position
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            if (fromuser) {
                long now = SystemClock.elapsedRealtime();
                // Drag events are throttled to one every 250 ms. For example, after the reset to
                // 0, moves at 1000, 1100 and 1300 ms send at 1000 and 1300 but skip 1100, because
                // 100 is not above 250.
                if (now - anInt > 250) {
                    anInt = now;
                    ((MainActivity) getActivity()).sendSeekRequest(progress);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar bar) {
            anInt = 0;
            seekingTouch = true;
        }

        public void onStopTrackingTouch(SeekBar bar) {
            seekingTouch = false;
        }
    };

    public void setAlbum(String album) {
        txt_album.setText(album);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        Imgview.setImageBitmap(bitmap);
    }

    public void setPlaybuttonDrawable(boolean isPlaying) {
        if (isPlaying) {
            imageButton_play.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            imageButton_play.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * The null check covers calls that arrive before onCreateView has set the seek bar.
     */
    public void setSeekbarProgress(int i) {
        if (this.seekBar != null) {
            seekBar.setProgress(i);
        }
    }

    public void setTitle(String title) {
        txt_title.setText(title);

    }
}
