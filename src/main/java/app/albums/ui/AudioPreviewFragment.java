/*
 * Shows a bottom sheet that plays one MediaStore audio track, picked by the "_id" argument, with
 * its cover, title, artist, a play/pause button and a seek bar. onViewCreated starts an
 * asynchronous metadata query and prepares a PreviewPlayer asynchronously; the player hands
 * preparation back to onPrepared, which starts playback, requests transient audio focus and starts
 * a self-rescheduling refresh loop on progressRefresher. The seek bar uses a 0–1000 scale mapped
 * onto the duration, and mSeekTarget, mUserSeeking and mLastSeekEventTime are shared by the seek
 * callbacks, commitSeek and updateProgress. Focus loss, the becoming-noisy broadcast and onPause
 * pause playback; onDestroy releases the player, abandons focus and unregisters the receiver.
 */
package app.albums.ui;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnotra.player.mp3player.white.R;
import app.image.ImageLoader;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;

public class AudioPreviewFragment extends BottomSheetDialogFragment implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Created in onViewCreated and set to null in onDestroy once released; most callers check for
     * null before use.
     */
    public PreviewPlayer mPlayer;
    public ImageView ivCover;
    public TextView txtTitle, txtArtist, txtStartTime, txtEndTime;
    public Uri mUri;
    public ImageButton mPlayPauseButton;
    public AudioManager mAudioManager;
    public SeekBar sbProgress;

    /**
     * Position in milliseconds picked by dragging, or -1 when no seek is pending; while set,
     * updateProgress shows it instead of the player's position.
     */
    public long mSeekTarget = -1;
    /**
     * elapsedRealtime of the last seek sent to the player, used by commitSeek to throttle seeks.
     */
    public long mLastSeekEventTime;
    public boolean mUserSeeking = false;
    /**
     * Set only when a transient focus loss paused a playing track, so regaining focus resumes only
     * in that case.
     */
    public boolean mPausedByTransientLossOfFocus;
    /**
     * Duration in milliseconds, read once the player is prepared; it stays 0 before that, and the
     * seek and progress code check it before dividing by it.
     */
    public int mDuration;
    public static final int DEFAULT_FLAG = 0;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The white-themed context is always built, but the inflater is cloned with the black
        // theme instead when the "key_blk_thme" preference is true.
        final Context context = new ContextThemeWrapper(getLifecycleActivity(), R.style.WhiteTheme27);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean blackTheme = preferences.getBoolean("key_blk_thme", false);
        return inflater.cloneInContext(blackTheme ? new ContextThemeWrapper(getLifecycleActivity(), R.style.BlackTheme27) : context).inflate(R.layout.frag_audio_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle = view.findViewById(R.id.txt_title);
        txtArtist = view.findViewById(R.id.txt_artist);

        // onQueryComplete runs on the main thread that created this handler, after onViewCreated
        // has returned, so ivCover, which is assigned further down, is set by then.
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(getContext().getContentResolver()) {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // The selection matches a single _ID, so only the first row is read.
                if (cursor != null && cursor.moveToFirst()) {
                    int titleIdx_ = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int artistIdx_ = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int idx_ = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int idx_albumid = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    if (idx_ >= 0) {
                        try {
                            // A failure while reading the album id or loading the image is caught,
                            // so the title and artist below are still set.
                            long albums = cursor.getLong(idx_albumid);
                            Uri uri_albums = Uri.parse("content://media/external/audio/albumart/" + albums);
                            ImageLoader.getInstance().displayImage(String.valueOf(uri_albums), ivCover, MediaUtils.cornerOptions);
                            ivCover.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        txtTitle.setText(cursor.getString(titleIdx_));
                        txtArtist.setText(cursor.getString(artistIdx_));
                    }
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
        // The fragment must be created with arguments; a missing "_id" key reads as 0.
        final Bundle args = getArguments();
        final long id = args.getLong("_id");
        queryHandler.startQuery(0, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                }, MediaStore.Audio.Media._ID + "=?",
                new String[]{String.valueOf(id)}, null);
        txtStartTime = view.findViewById(R.id.txt_starttime);
        ivCover = view.findViewById(R.id.img_cover);
        txtEndTime = view.findViewById(R.id.txtendtime);
        sbProgress = view.findViewById(R.id.seekbar);
        mPlayPauseButton = view.findViewById(R.id.playpause);
        // Pausing stops here, but resuming goes through startPlayback so focus is requested again
        // and the refresh loop restarts; updatePlayButton then swaps the icon.
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPlayer) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    } else {
                        startPlayback(AudioPreviewFragment.this);
                    }
                    updatePlayButton();
                }
            }
        });
        // Progress is in thousandths of the track: 250 on a 200000 ms track means 50000 ms.
        sbProgress.setMax(1000);
        // For id 17 this is the external audio media Uri with "/17" appended.
        mUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mPlayer = new PreviewPlayer();
        // fragment must be set before prepareAsync, because PreviewPlayer.onPrepared forwards to
        // it.
        mPlayer.fragment = this;
        mPlayer.setOnPreparedListener(mPlayer);
        mPlayer.setOnErrorListener(mPlayer.fragment);
        mPlayer.setOnCompletionListener(mPlayer.fragment);
        // If opening or preparing the source throws, a toast is shown and the fragment removes
        // itself.
        try {
            mPlayer.setDataSource(getContext(), mUri);
            mPlayer.prepareAsync();
        } catch (Exception ex) {
            String msg_ = "Failed to open file: " + ex;
            Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
            getLifecycleActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Preparation that completes while the activity is finishing is ignored, so nothing starts
        // playing.
        if (getLifecycleActivity().isFinishing()) {
            return;
        }
        mPlayer = (PreviewPlayer) player;
        if (TextUtils.isEmpty(txtArtist.getText())) {
            txtArtist.setVisibility(View.GONE);
        } else {
            txtArtist.setVisibility(View.VISIBLE);
        }
        mPlayer.start();
        mDuration = mPlayer.getDuration();
        // A duration of 0 leaves the seek bar hidden and the end time empty; otherwise, for
        // example, 185000 ms is passed as 185 seconds.
        if (mDuration != 0) {
            sbProgress.setVisibility(View.VISIBLE);
            txtEndTime.setText(MusicUtils.makeTimeString(getContext(), mDuration / 1000));
        }
        // The seek listener is attached only here, so drags before preparation never reach the
        // player.
        sbProgress.setOnSeekBarChangeListener(this);
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // The first refresh runs after 200 ms and then reschedules itself.
        scheduleProgress(200);
        updatePlayButton();
    }

    @Override
    public void onCompletion(MediaPlayer ignored) {
        // The bar is forced to its end; updatePlayButton shows the play icon and cancels the
        // refresh loop.
        sbProgress.setProgress(1000);
        updatePlayButton();
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
        getLifecycleActivity().getSupportFragmentManager().beginTransaction().remove(AudioPreviewFragment.this).commit();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity and paired with the unregister in onDestroy, so unplugging
        // headphones pauses the preview.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        getLifecycleActivity().registerReceiver(mNoisyReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The refresh loop is stopped before the player is released and cleared.
        if (null != progressRefresher) {
            progressRefresher.removeMessages(1);
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            // Focus is abandoned only when a player existed to hold it.
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }
        if (mNoisyReceiver != null) {
            getLifecycleActivity().unregisterReceiver(mNoisyReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null && mPlayer.isPlaying()) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePlayButton();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Zeroing the timestamp lets the first seek of a drag pass commitSeek's throttle.
        mLastSeekEventTime = 0;
        mUserSeeking = true;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // The cast to long comes before the multiply because 1000 times an int duration overflows
        // int for tracks over about 36 minutes; progress 500 of 240000 ms gives 120000.
        mSeekTarget = (long) progress * mDuration / 1000;
        if (mSeekTarget >= 0 && mDuration > 0) {
            txtStartTime.setText(MusicUtils.makeTimeString(getContext(), mSeekTarget / 1000));
        }
        // While dragging, seeks go out at most once every 800 ms.
        commitSeek(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // On release the window shrinks to 200 ms, so the final position is sent unless a seek
        // went out within the last 200 ms; mUserSeeking is still true here, so commitSeek leaves
        // mSeekTarget alone and it is cleared just below.
        commitSeek(true);
        mSeekTarget = -1;
        mUserSeeking = false;
    }

    public final BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    updatePlayButton();
                }
            }
        }
    };

    public final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Once the player has been released, the listener only gives focus back.
            if (mPlayer == null) {
                mAudioManager.abandonAudioFocus(this);
                return;
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Focus regained resumes playback only if a transient loss paused it.
                    if (mPausedByTransientLossOfFocus) {
                        mPausedByTransientLossOfFocus = false;
                        startPlayback(AudioPreviewFragment.this);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss clears the flag so a later gain does not resume.
                    mPausedByTransientLossOfFocus = false;
                    mPlayer.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Ducking is handled like a transient loss: playback pauses instead of lowering
                // volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mPlayer.isPlaying()) {
                        mPausedByTransientLossOfFocus = true;
                        mPlayer.pause();
                    }
                    break;
            }
            updatePlayButton();
        }
    };

    /**
     * A MediaPlayer that holds its fragment and forwards onPrepared to it; fragment must be set
     * before preparation completes.
     */
    public static class PreviewPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {
        public AudioPreviewFragment fragment;

        public PreviewPlayer() {
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            fragment.onPrepared(mp);
        }
    }

    /**
     * Requests transient focus on every start; an IllegalStateException from start is printed and
     * ignored.
     */
    public static void startPlayback(AudioPreviewFragment fragment) {
        if (null != fragment.mPlayer) {
            try {
                fragment.mAudioManager.requestAudioFocus(fragment.mAudioFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                fragment.mPlayer.start();
                fragment.scheduleProgress(200);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void scheduleProgress(long delay) {
        // The message is obtained before removeMessages runs, so only already queued refreshes are
        // dropped and exactly one stays pending.
        Message msg = progressRefresher.obtainMessage(1);
        progressRefresher.removeMessages(1);
        progressRefresher.sendMessageDelayed(msg, delay);
    }

    /**
     * Bound to the Looper of the thread that creates the fragment; each message 1 runs
     * updateProgress and requeues itself with the returned delay until removeMessages(1) in
     * updatePlayButton or onDestroy.
     */
    public final Handler progressRefresher = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    scheduleProgress(updateProgress());
                    break;
            }
        }
    };

    // Refreshes the time label and seek bar; returns the delay until the next refresh.
    public final long updateProgress() {
        if (null == mPlayer) {
            return 500;
        }
        try {
            // While a seek is pending, the target is shown instead of the player's position.
            long position = mSeekTarget < 0 ? mPlayer.getCurrentPosition() : mSeekTarget;
            // An unknown position or duration shows "--:--" and a full bar unless the user is
            // dragging.
            if (position < 0 || mDuration <= 0) {
                txtStartTime.setText("--:--");
                if (!mUserSeeking) {
                    sbProgress.setProgress(1000);
                }
            } else {
                txtStartTime.setText(MusicUtils.makeTimeString(getContext(), position / 1000));
                // For example, 60000 ms of 240000 ms gives 250.
                int tpos = (int) (position * 1000 / mDuration);
                if (!mUserSeeking) {
                    sbProgress.setProgress(tpos);
                }
                // When paused, each 500 ms tick toggles the time label so it blinks; while
                // dragging it stays visible.
                if (!mPlayer.isPlaying()) {
                    if (!mUserSeeking) {
                        int vis = txtStartTime.getVisibility();
                        txtStartTime.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        txtStartTime.setVisibility(View.VISIBLE);
                    }
                    return 500;
                } else {
                    txtStartTime.setVisibility(View.VISIBLE);
                }
            }
            // Milliseconds until the next whole second: a position of 61350 gives 650.
            long remaining = 1000 - (position % 1000);
            int width = sbProgress.getWidth();
            if (width == 0) {
                width = 320;
            }
            // Roughly one refresh per seek-bar pixel: 240000 ms over 800 px is 300 ms, capped by
            // the time to the next second; 3000 ms over 800 px gives 3, raised to 20.
            long smoothrefreshtime = mDuration / width;
            if (smoothrefreshtime > remaining) return remaining;
            if (smoothrefreshtime < 20) {
                smoothrefreshtime = 20;
            }
            return smoothrefreshtime;
        } catch (Exception ex) {
            return 500;
        }
    }

    public final void commitSeek(boolean immediate) {
        long now = SystemClock.elapsedRealtime();
        // The window is 800 ms during a drag and 200 ms on release; calls inside the window do
        // nothing.
        if ((now - mLastSeekEventTime) > (immediate ? 200 : 800)) {
            mLastSeekEventTime = now;
            if (mPlayer == null) {
                return;
            }
            try {
                // Seek failures are swallowed so dragging keeps working.
                mPlayer.seekTo((int) mSeekTarget);
            } catch (Exception ex) {
            }
            // Outside a drag the display refreshes at once and the target clears; during a drag it
            // stays so updateProgress keeps showing it.
            if (!mUserSeeking) {
                updateProgress();
                mSeekTarget = -1;
            }
        }
    }

    /**
     * When not playing, the pending refresh is also cancelled, so the loop runs only while playing
     * and startPlayback restarts it.
     */
    public final void updatePlayButton() {
        if (mPlayPauseButton != null) {
            if (mPlayer.isPlaying()) {
                mPlayPauseButton.setImageResource(R.drawable.widget_music_pause);
            } else {
                mPlayPauseButton.setImageResource(R.drawable.widget_music_play);
                progressRefresher.removeMessages(1);
            }
        }
    }

    /**
     * Returns the host activity, which is null while detached.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
