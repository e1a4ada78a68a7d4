package app.albums.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;
import com.pelnotra.player.mp3player.white.extras.RepeatingImageButton;
import com.pelnotra.player.mp3player.white.widgets.plypuse.PlayPauseView;

import app.image.ImageLoader;
import app.mediautil.MusicUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

/**
 * Registers itself as the pager's page-change listener; syncPager takes it off and puts it back
 * around its own setCurrentItem call so that call is not handled like a user swipe.
 */
public class PlayerFragment extends EventFragment implements ViewPager.OnPageChangeListener {
    public CoverPagerAdapter adapter;
    public ImageView mShuffleButton;
    public ImageView mRepeatButton;
    public TextView mCurrentTime;
    public TextView mTotalTime;
    public SeekBar mProgress;
    public PlayPauseView playPauseView;
    public TextView mCounter;
    public ViewPager recyclerView;
    /**
     * mPosOverride is -1 when no seek is in progress and otherwise the position in ms to show
     * instead of the service's; mStartSeekPos is the position captured when a held previous/next
     * button starts, and every later repeat offsets from it.
     */
    public long mPosOverride = -1, mStartSeekPos = 0;
    /**
     * Holds two kinds of value: the elapsedRealtime of the last seek sent from the seek bar
     * (applySeek), or the scaled hold offset of the last seek sent by a held button
     * (onRewind/onFastForward); each gesture starts it at 0.
     */
    public long mLastSeekEventTime;
    /**
     * Track length in ms, set in updateTrackInfo; while it is 0 or less updateProgress shows
     * "--:--" and setSeek does not update the time text.
     */
    public long mDuration;
    /**
     * True only while a finger is on the seek bar (startSeek to endSeek); updateProgress then
     * leaves the thumb where the finger puts it and keeps the time visible instead of blinking.
     */
    public boolean mFromTouch = false;
    /**
     * Set in onPause and cleared in onResume; queueNextRefresh does nothing while it is true, so
     * events arriving in the background cannot restart the refresh loop.
     */
    public boolean paused;
    /**
     * Receives the previous button's repeat callbacks while it is held; howlong is the time held
     * so far, and onRewind treats repcnt 0 as the start of a hold and a negative repcnt as the
     * final call.
     */
    public final RepeatingImageButton.RepeatListener mRewListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View v, long howlong, int repcnt) {
            PlayerFragment.this.onRewind(howlong, repcnt);
        }
    };

    /**
     * Same as mRewListener for the next button, feeding onFastForward.
     */
    public final RepeatingImageButton.RepeatListener mFfwdListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View v, long howlong, int repcnt) {
            PlayerFragment.this.onFastForward(howlong, repcnt);
        }
    };
    public static final int DEFAULT_VALUE = 0;
    /**
     * Default shared preferences, loaded in onCreate and handed to ImageLoader with every cover
     * request.
     */
    public SharedPreferences prefs;

    /**
     * Created lazily and reused by showToast, so each new message replaces the text of the same
     * toast instead of creating another.
     */
    public Toast toast;
    public ProgressBar castProgressBar;
    /**
     * cancLoad cancels it if it is still unfinished when the fragment's view or the fragment
     * itself is destroyed.
     */
    public LyricsLoadTask lyricsLoadTask;
    public final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerFragment.this.playPauseAction();
        }
    };
    public final View.OnClickListener mPrevListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerFragment.this.prevAction();
        }
    };
    public final View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerFragment.this.nextAction();
        }
    };

    public final View.OnClickListener mShuffleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerFragment.this.shuffleAction();
        }
    };
    public final View.OnClickListener mRepeatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerFragment.this.repeatAction();
        }
    };
    /**
     * A drag runs startSeek, then setSeek for each user-made change, then endSeek, in that order.
     */
    public final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            PlayerFragment.this.startSeek();
        }


        @Override
        public void onProgressChanged(SeekBar bar, int progress,boolean fromuser) {
            // setProgress calls from updateProgress also reach this callback, with fromuser false;
            // this check keeps them from seeking playback to where it already is.
            if (fromuser && MainActivity.playbackService != null) {
                PlayerFragment.this.setSeek(progress);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            PlayerFragment.this.endSeek();
        }
    };
    /**
     * Queue position of the last page the user selected, read when message 43 fires.
     */
    public int pageIndex = 0;
    /**
     * True from a swipe until message 43 runs; while set, syncPager will not move the pager to the
     * service's old queue position.
     */
    public boolean pageChanged = false;
    /**
     * Audio id of the current track, written by LyricsLoadTask on its background thread and used
     * by the lyrics edit and search buttons.
     */
    public long trackId;
    public TextView lyricsT;

    // Seeks at most every 200 ms (true) or 800 ms (false)
    public static void applySeek(PlayerFragment playerFragment, boolean mFromTouch){
        // Throttles by elapsedRealtime, which keeps counting during sleep; e.g. with the 800 ms
        // window, drag events 300 and 700 ms after the last seek are dropped and one at 900 ms is
        // sent.
        final long now = SystemClock.elapsedRealtime();
        if ((now - playerFragment.mLastSeekEventTime) > (mFromTouch ? 200 : 800)) {
            playerFragment.mLastSeekEventTime = now;
            try {
                // A failed seek is only logged; the timestamp above is already updated, so the
                // next attempt still waits out the window.
                MainActivity.playbackService.seek(playerFragment.mPosOverride);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tests the field, not the parameter: during a drag the field is true, so the override
            // stays and nothing is redrawn here; otherwise the display is redrawn from the
            // override and the override is then dropped so the service position takes over.
            if (!playerFragment.mFromTouch) {
                playerFragment.updateProgress();
                playerFragment.mPosOverride = -1;
            }
        }
    }
    /**
     * Cancels with interruption and forgets only a task that has not finished; a finished task
     * stays referenced and is left alone.
     */
    public final void cancLoad() {
        if(lyricsLoadTask !=null) {
            if (lyricsLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                lyricsLoadTask.cancel(true);
                lyricsLoadTask =null;
            }
        }
    }

    /**
     * The message is obtained before the removal but queued only after it, so at most one REFRESH
     * is pending and the loop never doubles up; a paused fragment queues nothing.
     */
    public final void queueNextRefresh(long delay) {
        if (!paused) {
            Message msg = mHandler.obtainMessage(REFRESH);
            mHandler.removeMessages(REFRESH);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Called from events and onResume; any failure, including the adapter not being created yet,
     * is logged and ignored.
     */
    public void refreshAdapter(boolean rfsh) {
        try {
            adapter.refreshData(rfsh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One page per queue entry; the count is a snapshot in NUM_ITEMS changed only by the
     * constructor and refreshData, so queue changes reach the pager only through refreshData.
     */
    public class CoverPagerAdapter extends PagerAdapter {
        /**
         * Stays 0 when the service is missing at construction, giving an empty pager until the
         * next refresh.
         */
        public int NUM_ITEMS = 0;
        /**
         * While true, getItemPosition reports every page as gone, so the pager destroys and
         * re-creates all of them.
         */
        public boolean mRefresh = false;

        public CoverPagerAdapter(Context context) {
            try {
                this.NUM_ITEMS = MainActivity.playbackService.getQueueSize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The flag is set only around notifyDataSetChanged because ViewPager asks getItemPosition
         * for each page during that call; clearing it afterwards lets later refreshes keep their
         * pages. With force false, pages survive whenever more than one item is queued.
         */
        void refreshData(boolean force) {
            try {
                try {
                    if (MainActivity.playbackService != null) {
                        this.NUM_ITEMS = MainActivity.playbackService.getQueueSize();
                    }
                    if (force) {
                        mRefresh = true;
                    }
                    notifyDataSetChanged();
                    if (force) {
                        mRefresh = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each page is a freshly inflated cover view; its album id comes from the queue item at
         * the same position, and any failure gives -1, leaving the image empty.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLifecycleActivity().getLayoutInflater().inflate(R.layout.row_vpager_item, container, false);
            ImageView imageView = view.findViewById(R.id.cover_pic);

            long albumId;
            try {
                // With no service the audio id is -1, which is still passed to MusicUtils for the
                // album lookup.
                long audioId = MainActivity.playbackService != null ? MainActivity.playbackService.getQueueItemId(position) : -1;
                albumId = MusicUtils.getAlbumIdForSong(getLifecycleActivity(), audioId);
            } catch (Exception e) {
                e.printStackTrace();
                albumId = -1;
            }

            if (albumId != -1) {
                // The request URI is the MediaStore album-art content path with the album id
                // appended.
                ImageLoader.getInstance().displayAlbumArt(prefs, albumId, "content://media/external/audio/albumart/" + albumId, imageView);
            }

            ((ViewPager) container).addView(view, 0);

            // The view itself is the page key, which isViewFromObject matches by identity and
            // destroyItem removes.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * With two or more items the default PagerAdapter answer keeps existing pages in place;
         * with one or none, or while mRefresh is set, every page is rebuilt, so a single cover is
         * redrawn on each refresh.
         */
        @Override
        public int getItemPosition(Object object) {
            if (mRefresh) {
                return POSITION_NONE;
            }
            if (NUM_ITEMS > 1) {
                return super.getItemPosition(object);
            }
            return POSITION_NONE;
        }

    }

    /**
     * Redraws time and bar from mPosOverride or the service position and returns the delay in ms
     * before the next REFRESH. For a 240000 ms track on a 480 px bar at 61300 ms: the bar gets
     * 255, one pixel is 500 ms, the next second starts in 700 ms, and 500 is returned.
     */
    public final long updateProgress() {
        if (MainActivity.playbackService == null) {
            // No service yet: try again in a second.
            return 1000;
        }
        try {
            // The service is asked only when no override is set, so during a drag or a held button
            // the target position is shown rather than the playing one.
            long position = mPosOverride < 0 ? MainActivity.playbackService.getPlaybackPosition() : mPosOverride;
            if (position >= 0 && mDuration > 0) {
                mCurrentTime.setText(MusicUtils.makeTimeString(getLifecycleActivity(), position / 1000));
                // Thousandths of the track, matching setMax(1000); multiplying before dividing in
                // long keeps precision, e.g. 60000 of 240000 ms gives 250.
                int progress = (int) (1000 * position / mDuration);
                if (!mFromTouch) {
                    mProgress.setProgress(progress);
                }

                // Paused playback returns 500, so the time text toggles visibility every half
                // second; during a drag it stays shown.
                if (!MainActivity.playbackService.isPlaying()) {
                    // blink the current time while paused
                    if (!mFromTouch) {
                        int visibility = mCurrentTime.getVisibility();
                        mCurrentTime.setVisibility(visibility != View.INVISIBLE ? View.INVISIBLE : View.VISIBLE);
                    } else {
                        mCurrentTime.setVisibility(View.VISIBLE);
                    }
                    return 500;
                }
                mCurrentTime.setVisibility(View.VISIBLE);
            } else {
                // Negative position or unknown duration; the bar is filled unless a drag is in
                // progress.
                mCurrentTime.setText("--:--");
                if (!mFromTouch) {
                    mProgress.setProgress(1000);
                }
            }

            // Milliseconds until the position crosses the next whole second, so the seconds
            // display changes on time; 61300 gives 700.
            long remaining = 1000 - (position % 1000);

            int width = mProgress.getWidth();
            // Width is 0 before layout, so 320 px is assumed to keep the division below from
            // throwing.
            if (width == 0) {
                width = 320;
            }
            // Milliseconds of track per pixel; the result is capped by the next-second wait and
            // floored at 20 ms, e.g. a 2000 ms track on 320 px gives 6, which becomes 20.
            long smoothrefreshtime = mDuration / width;

            if (smoothrefreshtime > remaining) {
                return remaining;
            }
            if (smoothrefreshtime < 20) {
                return 20;
            }
            return smoothrefreshtime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception.
        return 500;
    }

    /**
     * Removing all listeners before setCurrentItem keeps the programmatic change from calling
     * onPageSelected and scheduling a jump back into the service; the fragment re-adds itself
     * afterwards.
     */
    public final void syncPager() {
        try {
            recyclerView.clearOnPageChangeListeners();
            // Left alone while pageChanged is set, so a pending swipe is not undone before message
            // 43 tells the service.
            if (recyclerView.getCurrentItem() != MainActivity.playbackService.getQueuePosition() && !pageChanged) {
                recyclerView.setCurrentItem(MainActivity.playbackService.getQueuePosition());
            }
            recyclerView.addOnPageChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives play and pause the same theme color and tints the seek bar's progress layer with
     * SRC_IN; this expects a LayerDrawable holding a ClipDrawable at android.R.id.progress, and
     * any mismatch is logged. Does nothing until playPauseView is bound.
     */
    public final void applyThemeColor() {
        if (playPauseView != null) {
            playPauseView.pauseColor = playPauseView.playColor = MyApplication.themeColor;
            playPauseView.invalidate();

            try {
                LayerDrawable layerDrawable = (LayerDrawable) mProgress.getProgressDrawable();
                ClipDrawable progressClipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress);
                progressClipDrawable.setColorFilter(MyApplication.themeColorValue, PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls play() only when the service exists and reports playing; every other case, including
     * no service, calls pause().
     */
    public final void updatePlayPause() {
        try {
            if (MainActivity.playbackService != null && MainActivity.playbackService.isPlaying()) {
                playPauseView.play();
            } else {
                playPauseView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 1 shows the repeat-once icon and mode 2 the repeat icon, both themed; 0 and any other
     * value get the grey repeat icon through the shared default label.
     */
    public final void updateRepeatIcon() {
        if (MainActivity.playbackService == null) {
            return;
        }
        try {
            switch (MainActivity.playbackService.getRepeatMode()) {
                default:
                case 0:
                    mRepeatButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.shuffle_c));
                    mRepeatButton.setImageResource(R.drawable.vectr_repeat);
                    break;
                case 1:
                    mRepeatButton.setColorFilter(MyApplication.themeColorValue);
                    mRepeatButton.setImageResource(R.drawable.ic_repeat_once);
                    break;
                case 2:
                    mRepeatButton.setColorFilter(MyApplication.themeColorValue);
                    mRepeatButton.setImageResource(R.drawable.vectr_repeat);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only mode 0 is grey; 1, 2 and any other value are themed.
     */
    public final void updateShuffleIcon() {
        if (MainActivity.playbackService == null) {
            return;
        }
        try {
            switch (MainActivity.playbackService.getShuffleMode()) {
                case 0:
                    mShuffleButton.setColorFilter(ContextCompat.getColor(getLifecycleActivity(), R.color.shuffle_c));
                    break;
                default:
                case 2:
                case 1:
                    mShuffleButton.setColorFilter(MyApplication.themeColorValue);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroing the time lets the first drag seek pass the throttle at once.
     */
    private void startSeek() {
        mLastSeekEventTime = 0;
        mFromTouch = true;
    }

    /**
     * Converts thousandths back to ms: progress 250 on a 240000 ms track is 60000 ms, shown as 60
     * seconds; drag seeks then go out at most every 800 ms.
     */
    private void setSeek(int progress) {
        mPosOverride = progress * mDuration / 1000;
        if (mPosOverride >= 0 && mDuration > 0) {
            mCurrentTime.setText(MusicUtils.makeTimeString(getLifecycleActivity(), mPosOverride / 1000));
        }
        applySeek(PlayerFragment.this,false);
    }

    /**
     * The final seek is always sent. The override is then cleared so the service position
     * drives the display again.
     */
    private void endSeek() {
        mLastSeekEventTime = 0;
        // The override is still set and mFromTouch still true here, so applySeek sends it without
        // redrawing; the two fields are reset only afterwards.
        applySeek(PlayerFragment.this,true);
        mPosOverride = -1;
        mFromTouch = false;
    }

    /**
     * The immediate updateProgress redraws the bar; its returned delay is ignored and the Handler
     * loop keeps its own timing.
     */
    private void playPauseAction() {
        try {
            if (MainActivity.playbackService != null) {
                if (MainActivity.playbackService.isPlaying()) {
                    MainActivity.playbackService.pause();
                } else {
                    MainActivity.playbackService.play();
                }
                updateProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes whether the service is playing right now along with the skip; with no service nothing
     * happens.
     */
    private void prevAction() {
        try {
            if (MainActivity.playbackService == null) {
                return;
            }
            MainActivity.playbackService.skipToPrevious(MainActivity.playbackService.isPlaying());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like prevAction, passes the current playing state with the skip.
     */
    private void nextAction() {
        try {
            if (MainActivity.playbackService == null) {
                return;
            }
            MainActivity.playbackService.skipToNext(MainActivity.playbackService.isPlaying());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 turns shuffle on and moves repeat mode 1 to 2, while 1 or 2 turns it off; any other
     * value changes nothing and shows no toast, but the icon is still redrawn. Together with
     * repeatAction, these buttons never leave shuffle on with repeat mode 1.
     */
    private void shuffleAction() {
        try {
            if (MainActivity.playbackService != null) {
                switch (MainActivity.playbackService.getShuffleMode()) {
                    case 0:
                        MainActivity.playbackService.setShuffleMode(1);
                        if (MainActivity.playbackService.getRepeatMode() == 1) {
                            MainActivity.playbackService.setRepeatMode(2);
                            updateRepeatIcon();
                        }
                        showToast(R.string.shuffle_on_notif);
                        break;
                    case 1:
                    case 2:
                        MainActivity.playbackService.setShuffleMode(0);
                        showToast(R.string.shuffle_off_notif);
                        break;
                    default:
                        break;
                }
                updateShuffleIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles 0 to 2 to 1 to 0, toasting each; any other value goes to 0. Setting mode 1 also turns
     * shuffle off, the reverse of shuffleAction's rule; the default label before case 0 still
     * catches only values with no case.
     */
    private void repeatAction() {
        try {
            if (MainActivity.playbackService != null) {
                switch (MainActivity.playbackService.getRepeatMode()) {
                    case 2:
                        MainActivity.playbackService.setRepeatMode(1);
                        if (MainActivity.playbackService.getShuffleMode() != 0) {
                            MainActivity.playbackService.setShuffleMode(0);
                            updateShuffleIcon();
                        }
                        showToast(R.string.repeat_current_notif);
                        break;
                    default:
                        MainActivity.playbackService.setRepeatMode(0);
                        showToast(R.string.repeat_off_notif);
                        break;
                    case 0:
                        MainActivity.playbackService.setRepeatMode(2);
                        showToast(R.string.repeat_all_notif);
                        break;
                }
                updateRepeatIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built on first use and centered; setText with a resource id updates the one toast before
     * each show.
     */
    public final void showToast(int resid) {
        if (toast == null) {
            toast = Toast.makeText(getLifecycleActivity(), "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setText(resid);
        toast.show();
    }

    /**
     * Message code for the progress loop; message 43 is the delayed page jump.
     */
    private static final int REFRESH = 1;

    /**
     * A hold starts with repcnt 0, which only records the base position. Each later call seeks
     * back from that base by the scaled hold time: held 2000 ms goes back 20000 ms, held 6000 ms
     * goes back 50000 + 1000 × 40 = 90000 ms.
     */
    private void onRewind(long delta, int repcnt) {
        if (MainActivity.playbackService == null) return;
        try {
            if (repcnt == 0) {
                mStartSeekPos = MainActivity.playbackService.getPlaybackPosition();
                mLastSeekEventTime = 0;
            } else {
                // seek faster the longer the button is held
                if (delta < 5000) {
                    delta *= 10;
                } else {
                    delta = 50000 + (delta - 5000) * 40;
                }
                long newpos = mStartSeekPos - delta;
                // Example: base 10000 and offset 30000 give -20000; if the service then reports
                // 180000 ms for the track after the skip, the target becomes 160000 and the base
                // 190000, so later offsets continue from it.
                if (newpos < 0) {
                    // went past the start: continue from the end of the previous track
                    MainActivity.playbackService.skipToPrevious(MainActivity.playbackService.isPlaying());
                    long duration = MainActivity.playbackService.getTrackDuration();
                    mStartSeekPos += duration;
                    newpos += duration;
                }
                // Here mLastSeekEventTime holds the last scaled offset sent, so a seek goes out
                // only after another 250 ms of offset, or always on a negative repcnt.
                if (delta - mLastSeekEventTime > 250 || repcnt < 0) {
                    MainActivity.playbackService.seek(newpos);
                    mLastSeekEventTime = delta;
                }
                // A negative repcnt clears the override so the service position is shown again.
                if (repcnt >= 0) {
                    mPosOverride = newpos;
                } else {
                    mPosOverride = -1;
                }
                updateProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onRewind forward with the same scaling and throttle; the duration is read before any
     * skip, so it is the length of the track being passed.
     */
    private void onFastForward(long delta, int repcnt) {
        if (MainActivity.playbackService == null) return;
        try {
            if (repcnt == 0) {
                mStartSeekPos = MainActivity.playbackService.getPlaybackPosition();
                mLastSeekEventTime = 0;
            } else {
                // seek faster the longer the button is held
                if (delta < 5000) {
                    delta *= 10;
                } else {
                    delta = 50000 + (delta - 5000) * 40;
                }
                long newpos = mStartSeekPos + delta;
                final long duration = MainActivity.playbackService.getTrackDuration();
                // Example: base 170000, offset 20000 and duration 180000 give 190000; after the
                // skip the target is 10000 in the next track and the base becomes -10000 so later
                // offsets land right.
                if (newpos >= duration) {
                    // went past the end: continue in the next track
                    MainActivity.playbackService.skipToNext(MainActivity.playbackService.isPlaying());
                    newpos -= duration;
                    mStartSeekPos -= duration;
                }
                if (delta - mLastSeekEventTime > 250 || repcnt < 0) {
                    MainActivity.playbackService.seek(newpos);
                    mLastSeekEventTime = delta;
                }
                if (repcnt >= 0) {
                    mPosOverride = newpos;
                } else {
                    mPosOverride = -1;
                }
                updateProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the fragment; both message kinds are handled there.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    // Each REFRESH queues the next one, keeping the loop alive until paused.
                    long next = updateProgress();
                    queueNextRefresh(next);
                    break;
                // Runs 400 ms after the last selected page; clearing pageChanged first lets
                // syncPager follow the service again, then the service jumps to pageIndex keeping
                // its current play state.
                case 43:
                    try {
                        pageChanged = false;
                        if (MainActivity.playbackService != null) {
                            MainActivity.playbackService.jumpToQueuePosition(pageIndex, MainActivity.playbackService.isPlaying());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Binds every view and listener that the other methods use.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mCurrentTime = getView().findViewById(R.id.currenttime);
        mTotalTime = getView().findViewById(R.id.totaltime);
        mCounter = getView().findViewById(R.id.txt_counter);

        lyricsT = getView().findViewById(R.id.txt_lyrics);
        getView().findViewById(R.id.lyr_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().findViewById(R.id.lyrics_holder).setVisibility(View.GONE);
            }
        });
        getView().findViewById(R.id.lyr_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().findViewById(R.id.lyrics_holder).setVisibility(View.GONE);
                // Opens the tag editor for the trackId recorded by the last LyricsLoadTask run.
                MusicUtils.openTagEditor(getLifecycleActivity(), trackId, null);
            }
        });
        getView().findViewById(R.id.lyr_srch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches using the trackId recorded by the last lyrics load.
                MusicUtils.searchSong(getLifecycleActivity(), trackId, 104);
            }
        });

        mProgress = getView().findViewById(android.R.id.progress);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        // Thousandths scale shared with updateProgress and setSeek.
        mProgress.setMax(1000);
        castProgressBar = getView().findViewById(R.id.progressBarcast);

        playPauseView = getView().findViewById(R.id.btn_play);
        playPauseView.requestFocus();
        playPauseView.setOnClickListener(mPlayPauseListener);

        RepeatingImageButton mPrevButton = getView().findViewById(R.id.btn_prev);
        mPrevButton.setOnClickListener(mPrevListener);
        // A click skips a track; a hold is delivered to mRewListener through repeatListener, with
        // repeatInterval set to 260.
        mPrevButton.repeatListener = mRewListener;
        mPrevButton.repeatInterval = 260;
        RepeatingImageButton mNextButton = getView().findViewById(R.id.btn_nxt);
        mNextButton.setOnClickListener(mNextListener);
        mNextButton.repeatListener = mFfwdListener;
        mNextButton.repeatInterval = 260;

        mShuffleButton = getView().findViewById(R.id.btn_shuffle);
        mShuffleButton.setOnClickListener(mShuffleListener);
        mRepeatButton = getView().findViewById(R.id.btn_repeat);
        mRepeatButton.setOnClickListener(mRepeatListener);

        recyclerView = getView().findViewById(R.id.recycler_view);
        adapter = new CoverPagerAdapter(getLifecycleActivity());
        recyclerView.setAdapter(adapter);
        try {
            // Jumps without animation before this fragment is added as a listener, so it triggers
            // no onPageSelected; a missing service is logged and the pager stays at 0.
            recyclerView.setCurrentItem(MainActivity.playbackService.getQueuePosition(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView.addOnPageChangeListener(this);
        applyThemeColor();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragm_player, container, false);
        // Focusable in touch mode and focused so key events reach the root view, where
        // BackKeyListener consumes Back.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new BackKeyListener());

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Called from both destroy callbacks; after the first, the task is null or finished, so
        // the second call does nothing.
        cancLoad();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancLoad();
        super.onDestroyView();
    }

    /**
     * Receives string events from EventBus on the main thread; strings not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
        if (msg != null) {
            switch (msg) {
                case "com.android.music.queuechanged":
                    refreshAdapter(false);
                    syncPager();
                    break;
                case "com.android.music.playstatechanged_aby":
                    updatePlayPause();
                    break;
                case "com.android.music.castupdatenotconnected":
                    setCastProgressVisible(true);
                    break;
                case "com.android.music.metachanged_aby":
                    refreshAdapter(false);
                    updateTrackInfo();
                    updatePlayPause();
                    // Restarts the progress loop 1 ms later with the new track's duration, unless
                    // paused.
                    queueNextRefresh(1);
                    syncPager();
                    break;
                case "com.android.music.castupdateconnected":
                    setCastProgressVisible(false);
                    break;
                case "filedel":
                    if (adapter != null) {
                        // The same forced rebuild as refreshData(true), without recounting the
                        // queue.
                        adapter.mRefresh = true;
                        adapter.notifyDataSetChanged();
                        adapter.mRefresh = false;
                    }
                    break;
                case "thmclr":
                    applyThemeColor();
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Each selection replaces any pending message 43, so quick swipes through pages 2, 3 and 4
     * within 400 ms send one jump, to 4.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            pageIndex = position;
            Message msg = mHandler.obtainMessage(43);
            mHandler.removeMessages(43);
            pageChanged = true;
            mHandler.sendMessageDelayed(msg, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Removing pending REFRESH messages stops the loop at once; the paused flag keeps it
        // stopped.
        mHandler.removeMessages(REFRESH);
    }

    /**
     * Rebuilds the whole screen from the service, restarts the loop with updateProgress's delay,
     * and hides the cast spinner one second later.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        updateTrackInfo();
        queueNextRefresh(updateProgress());
        updateRepeatIcon();
        updateShuffleIcon();
        refreshAdapter(false);
        syncPager();
        updatePlayPause();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCastProgressVisible(false);
            }
        }, 1000);
    }

    /**
     * A null path removes this fragment from the activity; so does any exception below.
     */
    public final void updateTrackInfo() {
        if (MainActivity.playbackService == null)
            return;
        try {
            String path = MainActivity.playbackService.getPath();
            if (path == null) {
                getLifecycleActivity().getSupportFragmentManager().beginTransaction().remove(PlayerFragment.this).commit();
                return;
            }
            String artistName, albumName;
            long albumId;
            if (MainActivity.playbackService.getCurrentAudioId() >= 0 || !path.toLowerCase().startsWith("http://")) {
                artistName = MainActivity.playbackService.getArtistName();
                if (MediaStore.UNKNOWN_STRING.equals(artistName))
                    artistName = getString(R.string.unknown);
                albumName = MainActivity.playbackService.getAlbumName();
                albumId = MainActivity.playbackService.getCurrentAlbumId();
                if (MediaStore.UNKNOWN_STRING.equals(albumName))
                    albumName = getString(R.string.unknown);

            }
            // Sets the duration that updateProgress and setSeek scale against.
            mDuration = MainActivity.playbackService.getTrackDuration();
            mTotalTime.setText(MusicUtils.makeTimeString(getLifecycleActivity(), mDuration / 1000));
            // Queue position is 0-based, so position 0 of 12 shows 1/12.
            mCounter.setText((MainActivity.playbackService.getQueuePosition() + 1) + "/" + MainActivity.playbackService.getQueueSize());
        } catch (Exception ex) {
            ex.printStackTrace();
            PlayerFragment.this.getLifecycleActivity().getSupportFragmentManager().beginTransaction().remove(PlayerFragment.this).commit();
        }
    }

    /**
     * Returns quietly before the bar is bound; hiding uses INVISIBLE, so the bar keeps its layout
     * space.
     */
    public final void setCastProgressVisible(boolean visible) {
        if (castProgressBar == null)
            return;
        if (visible) {
            castProgressBar.setVisibility(View.VISIBLE);
        } else {
            castProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the LYRICS tag of the current file off the main thread; onPreExecute and onPostExecute
     * run on the main thread around it.
     */
    public class LyricsLoadTask extends AsyncTask {
        public LyricsLoadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            lyricsT.setText(R.string.nolyric);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String content = null;
            try {
                if (MainActivity.playbackService != null) {
                    // Records the current audio id for the lyrics edit and search buttons.
                    trackId = MainActivity.playbackService.getCurrentAudioId();
                    FragmentActivity context = getLifecycleActivity();
                    String path = MainActivity.playbackService.getPath();
                    ArrayList<String> parentDirs = MusicUtils.parentDirs;
                    if (path != null) {
                        try {
                            // The service path is resolved to a file path first; any read or tag
                            // failure leaves content null.
                            String filePath = MusicUtils.getAudioPath(context, path);
                            content = AudioFileIO.read(new File(filePath)).getTag().getFirst(FieldKey.LYRICS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return content;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // A cancelled task, an empty result or a finishing activity all end in the
                // file-not-found toast.
                if (isCancelled() || o == null || getLifecycleActivity().isFinishing()) {
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
                } else {
                    // Only text longer than one character replaces the placeholder set in
                    // onPreExecute; the holder is shown either way.
                    if (String.valueOf(o).length() > 1)
                        lyricsT.setText(String.valueOf(o));
                    getView().findViewById(R.id.lyrics_holder).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
