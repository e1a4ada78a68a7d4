/*
 * A full-screen now-playing view that binds to the playback service and shows the current track's
 * title, artist, album, art, queue counter and times, with a seek bar on a 0..1000 scale. Binding
 * happens in onStart. Once serviceConnection stores the PlaybackRemote binder, updateTrackInfo
 * fills in the text and updateProgress starts a handler loop that reschedules itself until onStop
 * cancels it. String events delivered on the main thread refresh the display when the metadata or
 * the play state changes. Touches on the album art become either a vertical volume gesture with a
 * floating overlay or a horizontal fling that skips tracks. Buttons toggle play, skip, open the
 * queue fragment or an equalizer, and a visualizer is linked to the audio session when the
 * recording permission allows it.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.mediautil.PlaybackRemote;
import app.albums.ui.DriveQueueFragment;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.equalizer.EqualizerActivity;
import com.pelnotra.player.mp3player.white.extras.wizlr;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;
import com.pelnotra.player.mp3player.white.widgets.plypuse.PlayPauseView;

import app.image.ImageLoader;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import util.graphics.color.ColorUtils;

public class Act_vandi extends PermissionActivityWithEventBus implements View.OnTouchListener {
    public static final int noValue = 0;
    /**
     * Binder to the playback service. It is null before onServiceConnected and after onStop,
     * onDestroy or a disconnect, so each listener checks it before calling.
     */
    public PlaybackRemote playbackService = null;
    // Touch gesture related variables.
    public VelocityTracker velocityTracker = null;
    /**
     * Where the current touch went down on the album art, in that view's coordinates. onTouch
     * measures swipe distances from this point.
     */
    public float touchDownX, touchDownY;
    public int screenHeight;
    /**
     * Set once a move is mostly vertical. While it is true, moves change the volume and ACTION_UP
     * skips fling detection.
     */
    public boolean volumeGesture;
    /**
     * elapsedRealtime of the last seek sent by throttledSeek. A value of 0 lets the next drag seek
     * go through at once.
     */
    public long lastSeekTime;
    // Volume gesture related variables
    public AudioManager audioManager;
    /**
     * Stream volume captured when the volume gesture starts. Each move adds its delta to this
     * value rather than to the current volume, so the change follows the total finger travel.
     */
    public int initialVolume;
    public Dialog volumeDialog;
    public SeekBar seekBar;
    public ImageButton nextButton, prevButton;
    public TextView trackNameText;
    public TextView albumNameText;
    public TextView artistNameText;
    public TextView totalTimeText;
    public TextView currentTimeText;
    public wizlr visualizer;
    public PlayPauseView playPauseView;
    /**
     * Track length in milliseconds, refreshed by updateTrackInfo and used to map bar progress to
     * time.
     */
    public long duration;
    /**
     * Pending seek target in milliseconds, or -1 when there is none. While it is set,
     * updateProgress shows it instead of the service position.
     */
    public long seekPosition = -1L;

    /**
     * Flag indicating that the user is doing a continous seek by dragging
     * the thumb.
     */
    public boolean seeking;
    /**
     * True between onStop and onStart. scheduleProgressUpdate does nothing while it is set, which
     * ends the progress loop.
     */
    public boolean paused;
    public TextView counterText;
    public ImageView albumArt;
    /**
     * Album whose art is shown, so the art is reloaded only when the album changes.
     */
    public long currentAlbumId = -1;
    public MusicUtils.ServiceToken serviceToken;
    public final View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing before the service is bound. onTouch also calls this with a null view
            // on a rightward fling.
            if (playbackService == null) return;
            try {
                playbackService.skipToPrevious(true);
            } catch (RemoteException ignored) {
            }
        }
    };
    public final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // onTouch also calls this with a null view on a leftward fling.
            if (playbackService == null)
                return;
            try {
                playbackService.skipToNext(true);
            } catch (RemoteException ignored) {
            }
        }
    };
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser && playbackService != null) {
                long duration = Act_vandi.this.duration;
                // The bar runs 0..1000, so progress is per-mille of the track: progress 250 on a
                // 200000 ms track gives 50000 ms.
                seekPosition = (progress * duration) / 1000L;
                // Shows the target time in whole seconds during the drag, before the throttled
                // seek lands.
                if (seekPosition >= 0 && duration > 0)
                    currentTimeText.setText(MusicUtils.makeTimeString(Act_vandi.this, seekPosition / 1000));
                // Not forced, so drag events within 800 ms of the last seek only move
                // seekPosition.
                throttledSeek(Act_vandi.this, false);
            }
        }

        public void onStartTrackingTouch(SeekBar bar) {
            // Zeroing the timestamp lets the first drag event seek at once. The seeking flag stops
            // updateProgress from moving the thumb under the finger.
            lastSeekTime = 0;
            seeking = true;
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // Forced seek to the final position, still dropped if a seek was sent in the last 200
            // ms. seeking is still true at this point, so throttledSeek skips its own refresh.
            throttledSeek(Act_vandi.this, true);
            // Clearing the target after the seek lets updateProgress go back to the service
            // position.
            seekPosition = -1L;
            seeking = false;
        }
    };

    /**
     * Sends activity.seekPosition to the service at most once per window: 800 ms for drag updates
     * and 200 ms when forced. For example, a drag event 500 ms after the last seek is ignored,
     * while a forced call 500 ms after it is sent.
     */
    public static void throttledSeek(Act_vandi activity, boolean forceSeek) {
        long now = SystemClock.elapsedRealtime();
        if (now - activity.lastSeekTime > (forceSeek ? 200 : 800)) {
            activity.lastSeekTime = now;
            try {
                // Any exception, including one from an unbound service, is swallowed, so a failed
                // seek just keeps the old position.
                activity.playbackService.seek(activity.seekPosition);
            } catch (Exception ignored) {
            }
            // Reached only for user changes made outside a drag, since onStopTrackingTouch calls
            // this before clearing seeking. The display is refreshed and the target cleared right
            // away.
            if (!activity.seeking) {
                activity.updateProgress();
                activity.seekPosition = -1L;
            }
        }
    }

    /**
     * The window feature, theme and flags are set before super.onCreate and setContentView,
     * because the title feature must be requested before any content is added. The flags keep the
     * screen on and let the activity show over the lock screen.
     */
    public void onCreate(Bundle icicle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.AppThemeBlack);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


        super.onCreate(icicle);

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        setContentView(R.layout.activity_vandi);

        currentTimeText = findViewById(R.id.currenttime);
        totalTimeText = findViewById(R.id.totaltime);
        seekBar = findViewById(R.id.progress);
        albumArt = findViewById(R.id.album);
        counterText = findViewById(R.id.txt_counter);
        // The full screen height in pixels scales the volume gesture in onTouch.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        albumArt.setOnTouchListener(this);
        nextButton = findViewById(R.id.btn_nxt);
        nextButton.setOnClickListener(nextClickListener);
        prevButton = findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(prevClickListener);
        ImageButton bQueue = findViewById(R.id.btn_queue);
        bQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The queue fragment replaces whatever is in content_holder and goes on the back
                // stack, so Back returns to the player.
                ft.replace(R.id.content_holder, new DriveQueueFragment());
                ft.addToBackStack("playlistfrag");
                ft.commit();
            }
        });

        ImageButton bEq = findViewById(R.id.btn_eq);
        bEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the system-equalizer preference on, the platform effect panel opens for
                // this app's audio session if some activity resolves the intent. If none does, or
                // anything throws (an unbound service, for example), the app's own
                // EqualizerActivity opens instead.
                if (PreferenceManager.getDefaultSharedPreferences(Act_vandi.this).getBoolean(getString(R.string.key_systemeq), false)) {
                    try {
                        Intent sysEqIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                        if (getPackageManager().resolveActivity(sysEqIntent, 0) != null) {
                            //open system eq
                            sysEqIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                            sysEqIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, playbackService.getSessionId());
                            startActivity(sysEqIntent);
                        } else {
                            //open custom eq
                            startActivity(new Intent(Act_vandi.this, EqualizerActivity.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(new Intent(Act_vandi.this, EqualizerActivity.class));
                    }

                } else {
                    //open custom eq
                    startActivity(new Intent(Act_vandi.this, EqualizerActivity.class));
                }
            }
        });

        artistNameText = findViewById(R.id.artistname);
        albumNameText = findViewById(R.id.albumname);
        trackNameText = findViewById(R.id.trackname);
        playPauseView = findViewById(R.id.btn_play);
        playPauseView.requestFocus();
        playPauseView.setOnClickListener(playPauseListener);
        if (seekBar instanceof SeekBar) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        // The bar uses a 0..1000 scale, and seekBarListener and updateProgress both convert with
        // this factor of 1000.
        seekBar.setMax(1000);
        if (playPauseView != null) {

            // Both the play and pause states use the app background color, and the skip buttons
            // get the accent color at half alpha.
            playPauseView.playColor = playPauseView.pauseColor = MyApplication.bgcolor;
            playPauseView.invalidate();

            int nextColor = ColorUtils.adjustAlpha(MyApplication.accentColor, 0.5);
            try {
                nextButton.setColorFilter(nextColor, PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int prevColor = ColorUtils.adjustAlpha(MyApplication.accentColor, 0.5);
            try {
                prevButton.setColorFilter(prevColor, PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int overlayColor = MediaUtils.overlayColor;
        // Ads load only when the islandscape resource is false.
        if (!this.getResources().getBoolean(R.bool.islandscape))
            adHolder.loadAd();
    }

    public void onDestroy() {
        // Visualizer teardown runs only if a visualizer was linked and recording is either not
        // required or granted. The visualizer is hidden and disabled now, and its release is
        // posted 100 ms later on its own handler.
        if (visualizer != null) {
            int overlayColor = MediaUtils.overlayColor;
            boolean overlay = true;
            if (MediaPlaybackService.needsRecordPermission && ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                overlay = false;
            }
            if (overlay) {
                visualizer.setVisibility(View.INVISIBLE);
                Visualizer audioVisualizer = visualizer.audioVisualizer;
                if (audioVisualizer != null) {
                    visualizer.enabled = false;
                    audioVisualizer.setEnabled(false);
                    visualizer.handler.postDelayed(visualizer.releaseRunnable, 100L);
                }
                visualizer = null;
            }
        }
        // Listeners and updates treat a null binder as unbound.
        playbackService = null;
        super.onDestroy();
    }

    /**
     * Runs on the main thread. A metadata change refreshes the text and the button and starts a
     * progress tick after 1 ms. A play-state change only flips the button, and any other string is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String s) {
        if (s == null) return;
        switch (s) {
            case "com.android.music.metachanged_aby":
                updateTrackInfo();
                updatePlayPauseButton();
                scheduleProgressUpdate(1);
                break;
            case "com.android.music.playstatechanged_aby":
                updatePlayPauseButton();
                break;
        }
    }

    public void onNewIntent(Intent intent) {
        // Only stores the intent; no refresh happens here.
        setIntent(intent);
    }

    /**
     * Home finishes the screen and search opens the search UI. super still handles the item
     * afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_search:
                onSearchRequested();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Returns early if the service is not bound yet; serviceConnection repeats these calls
        // once it is.
        updateTrackInfo();
        updatePlayPauseButton();
    }

    public void onStart() {
        super.onStart();
        // Cleared before scheduling, since scheduleProgressUpdate refuses to run while paused.
        // Until serviceConnection stores the binder, updateTrackInfo does nothing and
        // updateProgress returns 500, so the first tick comes after half a second.
        paused = false;
        serviceToken = MusicUtils.bindToService(this, serviceConnection);
        updateTrackInfo();
        scheduleProgressUpdate(updateProgress());
    }

    public void onStop() {
        // Order matters. paused stops any running tick from rescheduling, removeMessages drops the
        // queued one, and only then is the service unbound and the reference cleared.
        paused = true;
        handler.removeMessages(1);
        MusicUtils.unbindFromService(serviceToken);
        playbackService = null;
        super.onStop();
    }

    /**
     * Always returns true so the album art keeps receiving the whole gesture. A move that passes
     * 60 px vertically while staying under 60 px sideways becomes a volume gesture; otherwise
     * ACTION_UP checks for a horizontal fling.
     */
    public boolean onTouch(View v, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                volumeGesture = false;
                // One tracker is kept for the activity and cleared for each new gesture.
                if (velocityTracker == null)
                    velocityTracker = VelocityTracker.obtain();
                else
                    velocityTracker.clear();
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                final float vDistanceY = y - touchDownY;
                final float distanceX = Math.abs(x - touchDownX);
                final float distanceY = Math.abs(vDistanceY);
                velocityTracker.addMovement(event);
                // The starting volume is captured only once per gesture, when the gesture is first
                // recognized.
                if (!volumeGesture && distanceY > 60 && distanceX < 60) {
                    volumeGesture = true;
                    initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }

                if (volumeGesture) {
                    // Upward travel counts as positive.
                    final float vertical = -vDistanceY;
                    final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // A third of the screen height covers the full range. With a max of 15 and a
                    // height of 1920, a 320 px swipe up gives 320*15*3/1920 = 7.5, truncated to 7
                    // steps.
                    final int deltaVolume = (int) ((vertical * maxVolume * 3) / screenHeight);

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume + deltaVolume, 0);
                    // The overlay percentage is computed separately from the integer step. A start
                    // of 5 out of 15 gives 33 (by integer division), plus 320*300/1920 = 50, so 83
                    // is shown; showVolumeOverlay clamps the value to 0..100.
                    final float barVolume = (initialVolume * 100 / maxVolume) + (vertical * 3 * 100 / screenHeight);
                    showVolumeOverlay((int) barVolume);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (volumeGesture) {
                    if (volumeDialog != null) {
                        volumeDialog.dismiss();
                    }
                } else {
                    // Maybe the user want to fling.
                    velocityTracker.computeCurrentVelocity(1000);
                    // Velocity is in pixels per second (units of 1000 ms). A fling needs more than
                    // 130 px/s and more than 90 px of horizontal travel: leftward skips to the
                    // next track, rightward to the previous one.
                    float xVelocity = velocityTracker.getXVelocity();
                    if (Math.abs(xVelocity) > 130) {
                        if (touchDownX - x > 90) { // fling left or right.
                            if (nextClickListener != null)
                                nextClickListener.onClick(null);
                        } else if (x - touchDownX > 90) {
                            if (prevClickListener != null)
                                prevClickListener.onClick(null);
                        }

                    }
                }
                break;
        }
        return true;
    }

    /**
     * Refreshes the time text and the bar, and returns the delay in ms before the next refresh. It
     * returns 500 when unbound, paused or on a RemoteException. Otherwise it returns the smaller
     * of the time to the next whole second and the duration per bar pixel, with a floor of 20.
     */
    public final long updateProgress() {
        if (playbackService == null) return 500;
        try {
            // During a drag or a pending seek, the target position is shown instead of the playing
            // position.
            long pos = seekPosition >= 0 ? seekPosition : playbackService.getPlaybackPosition();

            if ((pos >= 0) && (duration > 0)) {
                currentTimeText.setText(MusicUtils.makeTimeString(this, pos / 1000));

                // Per-mille of the track. 1000 * pos is computed as a long, so long tracks do not
                // overflow.
                int progress = (int) (1000 * pos / duration);
                // The thumb is left alone while the user drags it.
                if (!seeking)
                    seekBar.setProgress(progress);
                if (playbackService.isPlaying()) {
                    currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    // blink the counter
                    if (!seeking) {
                        // While paused, the time text toggles its visibility on each 500 ms tick,
                        // so it blinks; during a drag it stays visible.
                        int vis = currentTimeText.getVisibility();
                        currentTimeText.setVisibility(vis == View.INVISIBLE ? View.VISIBLE
                                : View.INVISIBLE);
                    } else
                        currentTimeText.setVisibility(View.VISIBLE);
                    return 500;
                }
            } else {
                // An unknown position or duration shows a placeholder and a full bar.
                currentTimeText.setText("--:--");
                seekBar.setProgress(1000);
            }

            // calculate the number of milliseconds until the next full second's worth
            // of progression
            long r = 1000 - (pos % 1000);

            // approximate how often we would need to refresh the slider to
            // move it smoothly
            int width = seekBar.getWidth();
            // Before layout the width is 0, so 320 px is assumed.
            if (width == 0)
                width = 320;
            // Example: 180000 ms on a 600 px bar gives 300 ms. At position 12345 ms the next whole
            // second is 655 ms away, so 300 is returned. With a duration of 0 this is 0, which
            // gives the 20 ms floor.
            long smoothRefreshTime = duration / width;

            if (smoothRefreshTime > r)
                return r;
            if (smoothRefreshTime < 20)
                return 20;
            return smoothRefreshTime;
        } catch (RemoteException ignored) {
            return 500;
        }
    }

    /**
     * At most one tick is queued, because earlier message 1 entries are removed before the new one
     * is sent. Does nothing once paused.
     */
    public final void scheduleProgressUpdate(long delay) {
        if (paused) return;
        final Message msg = handler.obtainMessage(1);
        handler.removeMessages(1);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Created on the main thread along with the activity, so ticks run on the UI thread. Each
     * message 1 refreshes progress and schedules the next tick with the returned delay.
     */
    public final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final long next = updateProgress();
                    scheduleProgressUpdate(next);
                    break;
            }
        }
    };

    /**
     * Toggles based on the service's current state, then refreshes the bar and the button at once.
     * The running progress loop keeps its own schedule.
     */
    public final View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (playbackService != null) {
                    if (playbackService.isPlaying()) {
                        playbackService.pause();
                    } else {
                        playbackService.play();
                    }
                    updateProgress();
                    updatePlayPauseButton();
                }
            } catch (RemoteException ignored) {
            }
        }
    };

    /**
     * Reads the state from MainActivity's static playbackService, not from this activity's binder.
     * Any failure leaves the button as it is.
     */
    public final void updatePlayPauseButton() {
        try {
            if (MainActivity.playbackService != null && MainActivity.playbackService.isPlaying()) {
                playPauseView.play();
            } else {
                playPauseView.pause();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The dialog is built once and reused across gestures; ACTION_UP only dismisses it. Its window
     * is neither focusable nor touchable, so touches keep reaching the album art while it shows at
     * top center.
     */
    public final void showVolumeOverlay(int percentage) {
        if (volumeDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.dia_volume, null);
            volumeText = (TextView) view.findViewById(R.id.tv_volume);
            volumeProgressBar = (ProgressBar) view.findViewById(R.id.volume_progressbar);

            volumeDialog = new Dialog(this, R.style.jc_style_dialog_progress);
            volumeDialog.setContentView(view);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = volumeDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            volumeDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        int volumePercentage;
        // Clamps the value: 130 shows 100% and -20 shows 0%.
        if (percentage > 100) {
            volumePercentage = 100;
        } else if (percentage < 0) {
            volumePercentage = 0;
        } else {
            volumePercentage = percentage;
        }

        volumeText.setText(volumePercentage + "%");
        volumeProgressBar.setProgress(volumePercentage);
    }

    /**
     * Set when showVolumeOverlay first builds the dialog; null before that.
     */
    public ProgressBar volumeProgressBar;
    public TextView volumeText;


    /**
     * Fills the text, counter, art and duration from the service. Returns when unbound, and
     * finishes the activity when there is no current path or the binder fails.
     */
    public final void updateTrackInfo() {
        if (playbackService == null) {
            return;
        }
        try {
            String path = playbackService.getPath();


            if (path == null) {
                finish();
                return;
            }

            // A stream with no audio id hides the artist and album rows and the art, and shows the
            // URL as the title.
            if (playbackService.getCurrentAudioId() < 0 && path.toLowerCase().startsWith("http://")) {
                // Once we can get album art and maybe a bit more info faster we can use this again
                ((View) artistNameText.getParent()).setVisibility(View.INVISIBLE);
                ((View) albumNameText.getParent()).setVisibility(View.INVISIBLE);
                albumArt.setVisibility(View.GONE);
                trackNameText.setText(path);
            } else {
                ((View) artistNameText.getParent()).setVisibility(View.VISIBLE);
                ((View) albumNameText.getParent()).setVisibility(View.VISIBLE);
                String artistName = playbackService.getArtistName();
                if (MediaStore.UNKNOWN_STRING.equals(artistName))
                    artistName = getString(R.string.unknown);
                artistNameText.setText(artistName);

                String albumName = playbackService.getAlbumName();
                long albumid = playbackService.getCurrentAlbumId();
                if (MediaStore.UNKNOWN_STRING.equals(albumName)) {
                    albumName = getString(R.string.unknown);
                    // An unknown album also forces the album id to -1 for the art lookup below.
                    albumid = -1;
                }

                if (albumName != null) {
                    albumName = albumName.trim();
                }
                albumNameText.setText(albumName);
                // The queue position is zero-based, so position 0 of 12 shows 1/12.
                counterText.setText((playbackService.getQueuePosition() + 1) + "/" + playbackService.getQueueSize());

                String trackName = playbackService.getTrackName();
                if (trackName != null) {
                    trackName = trackName.trim();
                }
                trackNameText.setText(trackName);

                // Art loads only when the album changes. Since currentAlbumId starts at -1, an
                // unknown album on first display loads no image.
                if (currentAlbumId != albumid) {
                    ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + albumid, albumArt, MediaUtils.defaultOptions);
                    currentAlbumId = albumid;
                }
            }

            // Duration is read in both branches, so the bar and the seek math use it for streams
            // too.
            duration = playbackService.getTrackDuration();
            totalTimeText.setText(MusicUtils.makeTimeString(this, duration / 1000));

        } catch (RemoteException ignored) {
            finish();
        }
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            // Once the binder arrives, the display is filled and the progress loop starts,
            // whatever onStart managed earlier.
            playbackService = PlaybackRemote.PlaybackStub.asInterface(obj);
            updateTrackInfo();

            long next = updateProgress();
            scheduleProgressUpdate(next);

            try {
                int overlayColor = MediaUtils.overlayColor;
                boolean overlay = true;
                if (MediaPlaybackService.needsRecordPermission && ContextCompat.checkSelfPermission(Act_vandi.this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                    overlay = false;
                }
                // The visualizer is linked once, to the player's audio session, and only when
                // recording permission is not required or is granted. Its paints take the accent
                // color, the second one at 0.7 alpha.
                if (overlay && visualizer == null) {
                    if (playbackService != null) {
                        try {
                            visualizer = findViewById(R.id.visualizer);

                            if (visualizer != null) {
                                visualizer.setVisibility(View.VISIBLE);
                                visualizer.link(playbackService.getSessionId());
                                int color = MyApplication.accentColor;
                                Paint primaryPaint = visualizer.primaryPaint;
                                if (primaryPaint != null) {
                                    primaryPaint.setColor(color);
                                }
                                Paint secondaryPaint = visualizer.secondaryPaint;
                                if (secondaryPaint != null) {
                                    secondaryPaint.setColor(ColorUtils.adjustAlpha(color, 0.7));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                // The button is synced only when the service reports a track, playback or a path.
                if (playbackService.getCurrentAudioId() >= 0 ||
                        playbackService.isPlaying() ||
                        playbackService.getPath() != null) {
                    updatePlayPauseButton();
                }
            } catch (Exception ignored) {
            }

        }

        public void onServiceDisconnected(ComponentName classname) {
            // Losing the service closes the screen.
            playbackService = null;
            finish();
        }
    };

}
