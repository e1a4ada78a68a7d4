/*
 * Plays a list of video files in a view tree built in code: an sdVideoView, a subtitle TextView, a
 * seek-preview ImageView, an ad container and a Controller bar. onCreate clamps the start index,
 * registers the sleep receiver and EventBus, then calls openVideo, which loads the file's saved
 * position and its SRT cues, and startPlayback. While the activity is resumed, a 250 ms ticker
 * calls Controller.refresh, which redraws time, seek bar, play icon and the current cue from
 * SubtitleController. Leaving a file through skip, completion, onPause or onDestroy writes its
 * position with saveProgress before the player is released.
 */
package com.pelnotra.player.mp3player.white.vidplyr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.vidplyr.widget.sdVideoView;

import app.mediautil.MediaUtils;
import app.permission.dialog.VideoPlaybackHelper;
import app.subtitle.download.PlaybackSpeedDialog;
import app.subtitle.download.SleepTimerDialog;
import app.subtitle.download.SubtitleDelayDialog;
import app.subtitle.download.SubtitleDownloadDialog;
import app.video.listener.AudioTrackClickListener;
import app.video.listener.VideoDismissListener;
import app.video.queue2.VideoQueueFragment;
import app.video.thumb.RetrieverReleaseTask;
import app.video.thumb.ThumbnailLoader;
import app.video.track.TrackInfo;
import audio.AdManager;
import player.media.MediaTrack;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The full-screen video player over MyApplication.videoPaths, starting at the "currentpos" extra.
 * It keeps each file's position in the preferences (path+"prog", path+"prog100"), shows the
 * subtitle MediaUtils.findSubtitle finds, and offers speed, subtitle delay and download, audio
 * track, queue, sleep timer and aspect mode.
 */
public class VideoActivity extends AppCompatActivity implements sdVideoView.PlaybackListener {
    /** fit, fill, 16:9, 4:3, original (VideoSizeMeasurer's resizeMode values). */
    public static final int[] ASPECT_MODES = {0, 1, 4, 5, 2};
    /**
     * Index-aligned with ASPECT_MODES; the aspect button advances aspectIndex into both arrays
     * together.
     */
    public static final String[] ASPECT_LABELS = {"Fit", "Fill", "16:9", "4:3", "100%"};

    public ArrayList<String> paths;
    public int currentIndex;
    public String currentPath;
    public boolean isPaused;
    /**
     * Set by showAudioTracks to whether the video was playing before the dialog paused it;
     * resume() clears it.
     */
    public boolean pendingResume;
    public SharedPreferences prefs;
    /**
     * Holds the path of the file opened last; "prog", "prog100" and "audio_track" are appended to
     * it to form the preference keys.
     */
    public String prefKeyPrefix = "";
    public Controller controller;
    public SubtitleController subtitleController;
    public boolean adsHidden;
    public View adFrame;
    public sdVideoView videoView;
    public TextView subtitleView;
    public ImageView previewView;
    public int aspectIndex = 0;
    /**
     * Non-null only while the seek bar is being dragged; onStartTrackingTouch creates it and
     * onStopTrackingTouch hands it off and clears it.
     */
    public ThumbnailLoader thumbnailLoader;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every 250 ms. onResume starts it, and onPause and onDestroy remove it, so
     * refreshes run only while the activity is in front.
     */
    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            controller.refresh();
            handler.postDelayed(this, 250);
        }
    };

    /** The sleep timer's alarm pauses the video too. */
    public final BroadcastReceiver sleepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes through pause(), which leaves isPaused unchanged, since that flag tracks the
            // activity's lifecycle rather than playback.
            pause();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        paths = MyApplication.instance.videoPaths;
        // Finishing here returns before any view exists, so onDestroy's videoView null check skips
        // the release and unregister steps.
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        // Clamped into the list: currentpos 7 with 5 paths gives 4, and -2 gives 0.
        currentIndex = Math.max(0, Math.min(getIntent().getIntExtra("currentpos", 0), paths.size() - 1));
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        buildViews();
        // From API 33 the receiver can be registered as not exported, so broadcasts from other
        // apps don't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(sleepReceiver, new IntentFilter(MyApplication.sleepTimerAction), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sleepReceiver, new IntentFilter(MyApplication.sleepTimerAction));
        }
        EventBus.getDefault().register(this);
        new AdManager(this).loadNativeAd(false, false, false, new AdCallback(this));

        // openVideo and startPlayback use subtitleView, videoView and controller, so they must run
        // after buildViews.
        currentPath = paths.get(currentIndex);
        openVideo(currentPath);
        startPlayback();
    }

    public void buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new sdVideoView(this);
        videoView.listener = this;
        // Added first, so every later child is drawn on top of the video.
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        subtitleView = new TextView(this);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setTextSize(20);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setShadowLayer(4, 0, 0, Color.BLACK);
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Lifted 96 dp from the bottom so the text sits above the control bar, which is also
        // bottom-aligned.
        slp.bottomMargin = MediaUtils.dpToPx(96);
        root.addView(subtitleView, slp);

        previewView = new ImageView(this);
        previewView.setVisibility(View.GONE);
        root.addView(previewView, new FrameLayout.LayoutParams(MediaUtils.dpToPx(160), MediaUtils.dpToPx(90), Gravity.CENTER));

        LinearLayout ads = new LinearLayout(this);
        ads.setId(R.id.linearlayout_ad);
        ads.setVisibility(View.GONE);
        adFrame = ads;
        root.addView(ads, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        controller = new Controller(this);
        root.addView(controller.bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video shows or hides the control bar.
                controller.bar.setVisibility(controller.bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        setContentView(root);
    }

    public void openVideo(String path) {
        currentPath = path;
        prefKeyPrefix = path;
        // Null when no subtitle is found or it can't be read; getSubtitleDelay and
        // Controller.refresh both allow for null.
        subtitleController = SubtitleController.load(MediaUtils.findSubtitle(path));
        subtitleView.setText("");
        // Starts at the millisecond position saved under path+"prog", or 0 for a file never
        // played.
        videoView.openVideo(path, prefs.getLong(path + "prog", 0));
        controller.title.setText(new File(path).getName());
        controller.refresh();
    }

    public void startPlayback() {
        videoView.resume();
        controller.refresh();
    }

    public void resume() {
        pendingResume = false;
        startPlayback();
    }

    public void pause() {
        videoView.pausePlayback();
        videoView.updateState(false);
    }

    /** Stores the position of the open file before its player goes. */
    public void releasePlayer() {
        saveProgress();
        videoView.release();
    }

    /** Saved under prefKeyPrefix, the open file: the queue dialog sets currentPath to the picked one first. */
    public void saveProgress() {
        // Nothing is written before the player is prepared or after it is released, so a stored
        // position is not overwritten by one from a missing player.
        if (currentPath == null || !videoView.prepared || videoView.released) return;
        long pos = videoView.getCurrentPosition();
        long dur = videoView.getDuration();
        prefs.edit().putLong(prefKeyPrefix + "prog", pos)
                .putInt(prefKeyPrefix + "prog100", dur > 0 ? (int) (pos * 100 / dur) : 0).apply();
    }

    /** Moves by step in the list; nothing past either end. */
    public void skip(int step) {
        int index = currentIndex + step;
        // An out-of-range step returns before anything is released, so the current video keeps
        // playing.
        if (index < 0 || index >= paths.size()) return;
        currentIndex = index;
        // Released before openVideo changes prefKeyPrefix, so the position is saved under the file
        // being left.
        releasePlayer();
        openVideo(paths.get(index));
        // isPaused reflects the activity's lifecycle, not playback, so a skip while the video is
        // paused by the user still starts the next file.
        if (!isPaused) startPlayback();
    }

    public void selectTrack(int index, int trackType) {
        // index is the position in the player's full getTrackInfo array, which is what
        // showAudioTracks stores in each TrackInfo.
        videoView.selectTrack(index);
    }

    public float getPlaybackSpeed() {
        return videoView.speed;
    }

    public void setPlaybackSpeed(float speed) {
        videoView.setSpeed(speed);
    }

    public int getSubtitleDelay() {
        // With no subtitle loaded, the delay reads as 0.
        return subtitleController != null ? subtitleController.delayMs : 0;
    }

    public void showAudioTracks() {
        ArrayList<TrackInfo> tracks = new ArrayList<>();
        try {
            MediaTrack[] all = videoView.mediaPlayer.getTrackInfo();
            for (int i = 0; i < all.length; i++) {
                if (all[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    // Keeps i, the index among all tracks, rather than the position among audio
                    // tracks, so selectTrack receives the player's own numbering.
                    tracks.add(new TrackInfo(i, all[i]));
                }
            }
        } catch (Exception e) {
            // On failure the list keeps any tracks found so far, and the dialog still opens,
            // possibly empty.
            e.printStackTrace();
        }
        String[] names = new String[tracks.size()];
        for (int i = 0; i < names.length; i++) {
            // Labels count audio tracks from 1: the second audio track shows as "# 2: " followed
            // by its description.
            names[i] = "# " + (i + 1) + ": " + tracks.get(i).info.getDescription();
        }
        // Read before pause() runs, because pause changes what isPlayingNow returns.
        pendingResume = videoView.isPlayingNow();
        pause();
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tracks)
                .setItems(names, new AudioTrackClickListener(this, tracks)).create();
        dialog.setOnDismissListener(new VideoDismissListener(this));
        dialog.show();
    }

    public void showMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        // The item ids 1, 2, 3, 4 and 6 are the ones the switch below handles.
        popup.getMenu().add(0, 1, 0, R.string.playback_speed);
        popup.getMenu().add(0, 2, 0, R.string.delay);
        popup.getMenu().add(0, 3, 0, R.string.downsub);
        popup.getMenu().add(0, 4, 0, R.string.tracks);
        popup.getMenu().add(0, 6, 0, R.string.sleep_in);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        new PlaybackSpeedDialog().show(getSupportFragmentManager(), "speed");
                        break;
                    case 2:
                        new SubtitleDelayDialog().show(getSupportFragmentManager(), "subdelay");
                        break;
                    case 3:
                        // Passed through a static field set just before the dialog is shown, so
                        // the dialog works on the file now playing.
                        SubtitleDownloadDialog.videoPath = currentPath;
                        new SubtitleDownloadDialog().show(getSupportFragmentManager(), "subdown");
                        break;
                    case 4:
                        showAudioTracks();
                        break;
                    case 6:
                        new SleepTimerDialog().show(getSupportFragmentManager(), "sleep");
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    public void showQueue() {
        VideoQueueFragment queue = new VideoQueueFragment();
        Bundle args = new Bundle();
        // The queue gets the same list and the current index, so it can mark the file that is
        // playing.
        args.putStringArrayList("paths", paths);
        args.putInt("currentpos", currentIndex);
        queue.setArguments(args);
        queue.show(getSupportFragmentManager(), "vidqueue");
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // A downloaded subtitle is shown at once, keeping the delay.
        if ("subtitle_dwmld".equals(event) && currentPath != null) {
            // Read before the controller is replaced, since a freshly loaded one starts with
            // delayMs 0.
            int delay = getSubtitleDelay();
            subtitleController = SubtitleController.load(MediaUtils.findSubtitle(currentPath));
            // If the new file can't be read, subtitleController becomes null and the delay is not
            // kept.
            if (subtitleController != null) subtitleController.delayMs = delay;
        }
    }

    @Override
    public void onPrepared() {
        // -1 means no track was stored for this file, so the player's default audio track stays
        // selected.
        int track = prefs.getInt(prefKeyPrefix + "audio_track", -1);
        if (track >= 0) selectTrack(track, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        controller.refresh();
    }

    @Override
    public void onCompletion() {
        // Kept aside because skip(1) replaces currentPath with the next file.
        String done = currentPath;
        // The last file in the list closes the activity instead of advancing.
        if (currentIndex + 1 < paths.size()) {
            skip(1);
        } else {
            releasePlayer();
            finish();
        }
        // Reset after releasePlayer stored the end position, so a finished file starts over.
        VideoPlaybackHelper.resetProgress(done, prefs, false);
    }

    @Override
    public void onStateChanged(boolean playing) {
        controller.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        handler.post(ticker);
    }

    @Override
    protected void onPause() {
        isPaused = true;
        handler.removeCallbacks(ticker);
        // Saved before pause() so the stored position is the one the user left at.
        saveProgress();
        pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(ticker);
        // videoView is set only after onCreate gets past its early return, and the receiver and
        // EventBus registrations happen after that, so this check also guards the two unregister
        // calls.
        if (videoView != null) {
            releasePlayer();
            unregisterReceiver(sleepReceiver);
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** The control bar: title, play/pause, previous/next, seek bar with preview, aspect, menu. */
    public static class Controller {
        public final VideoActivity activity;
        public final LinearLayout bar;
        public final TextView title;
        public final TextView time;
        public final SeekBar seekBar;
        public final ImageButton playButton;
        /**
         * True during a drag, so refresh stops moving the thumb under the user's finger.
         */
        public boolean tracking;

        public Controller(final VideoActivity a) {
            activity = a;
            bar = new LinearLayout(a);
            bar.setOrientation(LinearLayout.VERTICAL);
            // A partly transparent black, so the video shows through the bar.
            bar.setBackgroundColor(0x99000000);
            title = new TextView(a);
            title.setTextColor(Color.WHITE);
            bar.addView(title);
            seekBar = new SeekBar(a);
            bar.addView(seekBar);
            LinearLayout row = new LinearLayout(a);
            row.setGravity(Gravity.CENTER_VERTICAL);
            bar.addView(row);
            time = new TextView(a);
            time.setTextColor(Color.WHITE);
            // Weight 1 lets the time text take the free width, pushing the buttons to the right.
            row.addView(time, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageButton prev = button(row, R.drawable.ic_prev);
            playButton = button(row, R.drawable.ic_play);
            ImageButton next = button(row, R.drawable.ic_next);
            final TextView aspect = new TextView(a);
            aspect.setTextColor(Color.WHITE);
            aspect.setPadding(24, 0, 24, 0);
            aspect.setText(ASPECT_LABELS[0]);
            row.addView(aspect);
            ImageButton queue = button(row, R.drawable.ic_queue);
            ImageButton more = button(row, R.drawable.ic_more);
            queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showQueue();
                }
            });

            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.skip(-1);
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.skip(1);
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.videoView.isPlayingNow()) activity.pause();
                    else activity.startPlayback();
                }
            });
            aspect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps around: from index 4 ("100%"), (4 + 1) % 5 = 0 goes back to "Fit".
                    activity.aspectIndex = (activity.aspectIndex + 1) % ASPECT_MODES.length;
                    activity.videoView.setResizeMode(ASPECT_MODES[activity.aspectIndex]);
                    aspect.setText(ASPECT_LABELS[activity.aspectIndex]);
                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showMenu(v);
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                    // Only user drags move the preview, so refresh's own setProgress calls never
                    // reach the loader.
                    if (fromUser && activity.thumbnailLoader != null) {
                        // the loader takes microseconds
                        activity.thumbnailLoader.lastPosition = progress * 1000L;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar s) {
                    tracking = true;
                    // A new loader is built for each drag, on the file that is open at that
                    // moment; its worker thread starts only after all fields are set.
                    ThumbnailLoader loader = new ThumbnailLoader(activity);
                    loader.path = activity.currentPath;
                    loader.imageView = activity.previewView;
                    loader.running = false;
                    loader.worker = new Thread(loader);
                    activity.thumbnailLoader = loader;
                    activity.previewView.setImageBitmap(null);
                    activity.previewView.setVisibility(View.VISIBLE);
                    loader.worker.start();
                }

                @Override
                public void onStopTrackingTouch(SeekBar s) {
                    tracking = false;
                    activity.previewView.setVisibility(View.GONE);
                    if (activity.thumbnailLoader != null) {
                        // The loader is released on a background thread, and the field is cleared
                        // so later progress changes no longer feed it.
                        new Thread(new RetrieverReleaseTask(activity.thumbnailLoader)).start();
                        activity.thumbnailLoader = null;
                    }
                    // Progress is in milliseconds, because refresh sets the bar's maximum to the
                    // duration in milliseconds.
                    activity.videoView.seekToPosition(s.getProgress());
                }
            });
        }

        public ImageButton button(LinearLayout row, int icon) {
            ImageButton b = new ImageButton(activity);
            b.setImageResource(icon);
            b.setBackgroundColor(Color.TRANSPARENT);
            row.addView(b);
            return b;
        }

        public void refresh() {
            sdVideoView v = activity.videoView;
            long pos = v.getCurrentPosition();
            long dur = v.getDuration();
            playButton.setImageResource(v.isPlayingNow() ? R.drawable.noti_ic_pause : R.drawable.ic_play);
            // formatElapsedTime takes seconds: 125000 ms shows as "02:05".
            time.setText(DateUtils.formatElapsedTime(pos / 1000) + " / " + DateUtils.formatElapsedTime(dur / 1000));
            if (!tracking) {
                // Both values are milliseconds cast to int, so a duration above Integer.MAX_VALUE
                // ms would not fit.
                seekBar.setMax((int) dur);
                seekBar.setProgress((int) pos);
            }
            SubtitleController sub = activity.subtitleController;
            // The cue is looked up on every refresh, roughly every 250 ms while the activity is
            // resumed.
            activity.subtitleView.setText(sub != null ? sub.textAt(pos) : "");
        }
    }

    /** The cues of an SRT subtitle file, shown delayMs later than their own times. */
    public static class SubtitleController {
        /**
         * Matches a timing line such as "00:01:02,500 --> 00:01:05,000", with a comma or dot
         * before the milliseconds; groups 1 to 4 hold the start and groups 5 to 8 the end.
         */
        public static final Pattern TIME = Pattern.compile(
                "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
        public int delayMs;
        /**
         * Each entry is {start, end} in milliseconds, paired by index with texts.
         */
        public final ArrayList<long[]> times = new ArrayList<>();
        public final ArrayList<String> texts = new ArrayList<>();

        /** Null when there is no file or it can't be read. */
        public static SubtitleController load(String file) {
            if (file == null) return null;
            SubtitleController c = new SubtitleController();
            try (BufferedReader r = new BufferedReader(new FileReader(file))) {
                String line;
                StringBuilder text = null;
                while ((line = r.readLine()) != null) {
                    Matcher m = TIME.matcher(line);
                    // A timing line opens a new cue with empty text, which the following text
                    // lines fill in.
                    if (m.find()) {
                        c.times.add(new long[]{millis(m, 1), millis(m, 5)});
                        text = new StringBuilder();
                        c.texts.add("");
                    } else if (text != null && line.trim().length() > 0) {
                        if (text.length() > 0) text.append('\n');
                        // Markup tags are removed, so "<i>Hi</i>" becomes "Hi", and a cue's lines
                        // are joined with newlines.
                        text.append(line.replaceAll("<[^>]*>", ""));
                        c.texts.set(c.texts.size() - 1, text.toString());
                    } else {
                        // A blank line ends the cue, and any line after that up to the next timing
                        // line is skipped, including SRT's numeric counter lines.
                        text = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any read or parse error discards every cue read so far.
                return null;
            }
            return c;
        }

        public static long millis(Matcher m, int g) {
            // 01:02:03,450 gives 3600000 + 120000 + 3000 + 450 = 3723450 ms.
            return Long.parseLong(m.group(g)) * 3600000L + Long.parseLong(m.group(g + 1)) * 60000L
                    + Long.parseLong(m.group(g + 2)) * 1000L + Long.parseLong(m.group(g + 3));
        }

        public String textAt(long positionMs) {
            // A positive delay shows cues later: at position 10000 ms with a delay of 2000, cues
            // are matched at 8000 ms.
            long t = positionMs - delayMs;
            for (int i = 0; i < times.size(); i++) {
                // Returns the first cue that covers t, counting its start and excluding its end;
                // with none, it returns an empty string.
                if (t >= times.get(i)[0] && t < times.get(i)[1]) return texts.get(i);
            }
            return "";
        }
    }

    public static class AdCallback implements AdManager.NativeAdCallback {
        /**
         * Holds the activity that requested the native ad.
         */
        public final VideoActivity outer;

        public AdCallback(VideoActivity outer) {
            this.outer = outer;
        }
    }
}
