/*
 * Drives a full-screen now-playing screen that binds to a playback service, shows the current
 * track's metadata, album art and progress, and sends transport commands back to it. onStart binds
 * through PlayerUtils, and the ServiceConnection stores the remote player. After that,
 * updateTrackInfo reads metadata and duration, while updateProgress and scheduleUpdate form a
 * self-reposting loop through mHandler that repaints the seek bar. The player, duration,
 * seekPosition, seeking and stopped fields are shared by the seek bar listener, the handler loop
 * and the lifecycle methods; onStop sets stopped and clears pending messages so the loop ends.
 * Touches on the album art go through onTouch to change music volume or skip tracks, and event bus
 * strings trigger refreshes.
 */
package com.pelnotra.player.mp3player.white.start;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import common.ui.color.ColorHelper;

import core.music.app.main.base.AppSettings;
import core.music.app.main.base.IPlaybackService;
import core.music.app.main.base.PlayerUtils;
import core.music.app.main.base.ads.AdHelper;
import core.music.app.main.base.fragments.PlaylistFragment;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.equalizer.EqualizerActivity;
import com.pelnotra.player.mp3player.white.extras.wizlr;
import com.pelnotra.player.mp3player.white.widgets.plypuse.PlayPauseView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Act_vandi extends PermissionActivityWithEventBus implements PlayerUtils.Callback, View.OnTouchListener {

    /**
     * The only message code the handler posts, handles and removes; it drives the progress refresh
     * loop.
     */
    private static final int GOTO_START = 1;

    /**
     * Built lazily on the first volume drag and reused for later drags, together with the two
     * views below.
     */
    public Dialog volumeDialog;
    public TextView volumeText;
    public ProgressBar volumeProgressBar;

    /**
     * Music volume captured when a drag turns into a volume drag; each MOVE adds its offset to
     * this value rather than to the current volume, so offsets don't pile up across events.
     */
    public int startVolume;
    /**
     * Stays true for the rest of a gesture once set; at ACTION_UP it decides between dismissing
     * the dialog and testing for a flick.
     */
    public boolean volumeDragging;
    public float downX;
    public float downY;
    /**
     * Drag distances are scaled by this with a factor of 3, so dragging a third of the screen
     * height spans the whole volume range.
     */
    public int screenHeight;

    /**
     * Null while unbound; most callers return early when it is null.
     */
    public IPlaybackService player = null;
    public PlayerUtils.ServiceToken serviceToken;
    public VelocityTracker velocityTracker = null;
    public wizlr visualizer;
    public AudioManager audioManager;
    public ImageView albumArtView;
    public ImageButton prevButton;
    public ImageButton nextButton;
    public PlayPauseView playPauseView;
    public SeekBar seekBar;
    public TextView trackNameView, totalTimeView, currentTimeView;
    public TextView artistNameView, albumNameView, trackCounterView;
    /**
     * Elapsed-realtime stamp of the last seek sent; seekTo throttles against it.
     */
    public long lastSeekTime;
    /**
     * -1 means no pending user seek, so updateProgress reads the live position; otherwise this
     * value in milliseconds is shown instead.
     */
    public long seekPosition = -1;
    /**
     * Track length in milliseconds, read in updateTrackInfo; zero or less makes updateProgress
     * show "--:--".
     */
    public long duration;
    /**
     * True while a finger is on the seek bar, which keeps updateProgress from moving the thumb
     * under it.
     */
    public boolean seeking = false;

    /**
     * RemoteException is swallowed, so a failed call does nothing; onTouch also calls this with a
     * null view.
     */
    public final View.OnClickListener prevListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (player == null) {
                return;
            }
            try {
                player.previous(true);
            } catch (RemoteException e) {
            }
        }
    };

    /**
     * Same pattern as prevListener: no-op without a player, and failures are ignored.
     */
    public final View.OnClickListener nextListener = new View.OnClickListener() {

        public void onClick(View v) {

            if (player == null) {
                return;
            }
            try {

                player.next();
            } catch (RemoteException e) {
            }
        }
    };

    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar bar) {
            seeking = true;
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser || (player == null)) {
                return;
            }
            // The bar's max is 1000, so progress is in thousandths of the duration: progress 250
            // of a 200000 ms track gives 50000 ms, shown as 50 seconds.
            seekPosition = (progress * duration) / 1000;
            currentTimeView.setText(PlayerUtils.makeTimeString(Act_vandi.this, seekPosition / 1000));
            // The small interval lets at most one seek through every 200 ms while dragging.
            seekTo(true);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            seeking = false;
            // Only sends a final seek if the user actually moved the thumb during this touch.
            if (seekPosition >= 0) {
                // let the final position through regardless of the throttle
                lastSeekTime = 0;
                seekTo(false);
            }
            // Clearing this returns updateProgress to the live player position.
            seekPosition = -1;
        }
    };

    public final View.OnClickListener playPauseListener = new View.OnClickListener() {

        public void onClick(View v) {
            togglePlayPause();
        }
    };

    /**
     * Each GOTO_START message runs updateProgress and reposts itself with the delay it returns, so
     * the loop runs until stopped is set or the messages are removed.
     */
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GOTO_START) {
                long next = updateProgress();
                scheduleUpdate(next);
            }
        }
    };
    /**
     * Starts at -1; album art is reloaded only when the album id differs from this.
     */
    public long lastAlbumId = -1;

    /**
     * Replaces the content holder with a new PlaylistFragment and adds it to the back stack, so
     * Back returns to the player.
     */
    public static void showPlaylist(Act_vandi mActivity) {
        final FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_holder, new PlaylistFragment());
        transaction.addToBackStack("playlistfrag");
        transaction.commit();
    }

    @Override
    public void onCreate(final Bundle icicle) {

        // Window features must be requested before content is set, and the theme before views are
        // inflated, so these come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setTheme(R.style.AppThemeBlack);

        // keep screen on, show over the lock screen, turn the screen on and dismiss the keyguard
        getWindow().addFlags(0x00680080);

        super.onCreate(icicle);
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        setContentView(R.layout.activity_vandi);

        currentTimeView = (TextView) findViewById(R.id.currenttime);
        totalTimeView = (TextView) findViewById(R.id.totaltime);
        seekBar = (SeekBar) findViewById(R.id.progress);
        albumArtView = (ImageView) findViewById(R.id.album);
        trackCounterView = (TextView) findViewById(R.id.txt_counter);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;

        albumArtView.setOnTouchListener(this);

        nextButton = (ImageButton) findViewById(R.id.btn_nxt);
        nextButton.setOnClickListener(nextListener);

        prevButton = (ImageButton) findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(prevListener);

        ImageButton queueBtn = (ImageButton) findViewById(R.id.btn_queue);
        queueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPlaylist(Act_vandi.this);
            }
        });

        ImageButton eqBtn = (ImageButton) findViewById(R.id.btn_eq);
        eqBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openEqualizer();
            }
        });

        artistNameView = (TextView) findViewById(R.id.artistname);
        albumNameView = (TextView) findViewById(R.id.albumname);
        trackNameView = (TextView) findViewById(R.id.trackname);

        playPauseView = (PlayPauseView) findViewById(R.id.btn_play);
        playPauseView.requestFocus();
        playPauseView.setOnClickListener(playPauseListener);

        // The check passes whenever seekBar is non-null.
        if (seekBar instanceof SeekBar) {
            SeekBar seeker = seekBar;
            seeker.setOnSeekBarChangeListener(seekListener);
        }
        // A max of 1000 is what seekListener and updateProgress assume when converting between
        // progress and milliseconds.
        seekBar.setMax(1000);

        PlayPauseView ppv = playPauseView;
        if (ppv != null) {
            int color = MyApplication.primaryColor;
            ppv.setColors(color, color);
            // The previous and next buttons get the accent color run through ColorHelper.adjust
            // with 0.5; the play button uses the primary color.
            setButtonTint(nextButton, ColorHelper.adjust(MyApplication.accentColor, 0.5));
            setButtonTint(prevButton, ColorHelper.adjust(MyApplication.accentColor, 0.5));
        }

        // A banner is requested only when AppSettings reports the app isn't ad-free.
        if (!AppSettings.isAdFree(this)) {
            AdHelper.showBanner(this, false, true, true, bannerListener);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the visualizer only under the same setting that loadVisualizer requires to
        // create it.
        if (visualizer != null && AppSettings.isVisualizerEnabled(this)) {
            visualizer.setVisibility(View.INVISIBLE);
            visualizer.release();
            visualizer = null;
        }
        player = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String string) {
        if (string == null) return;
        if (string.equals("com.android.music.metachanged_aby")) {
            updateTrackInfo();
            updatePlayPauseButton();
            scheduleUpdate(1);
        } else if (string.equals("com.android.music.playstatechanged_aby")) {
            updatePlayPauseButton();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Makes getIntent return the latest intent; no other action is taken on it.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_search:
                onSearchRequested();
                break;

        }
        // The superclass result is returned even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing until the service is connected.
        updateTrackInfo();

        setPauseButtonImage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must be cleared before scheduleUpdate, which drops messages while stopped is true.
        stopped = false;

        // Binding is asynchronous, so on a fresh start player is still null here: updateTrackInfo
        // returns early and updateProgress returns 500, so the loop polls every 500 ms until the
        // connection arrives.
        serviceToken = PlayerUtils.bindToService(this, serviceConnection);
        updateTrackInfo();
        long next = updateProgress();
        scheduleUpdate(next);
    }

    @Override
    public void onStop() {

        // Setting this before removing messages keeps scheduleUpdate from reposting, and makes a
        // late onServiceConnected skip its UI work.
        stopped = true;
        mHandler.removeMessages(GOTO_START);

        PlayerUtils.unbindFromService(serviceToken);

        player = null;
        super.onStop();
    }

    public boolean stopped;

    public final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName classname, IBinder obj) {

            // The remote interface is checked for null before use.
            player = IPlaybackService.Stub.asInterface(obj);

            if (player == null) {
                return;
            }
            // The connection can arrive after onStop; the player is stored but the screen is not
            // updated then.
            if (stopped) {
                return;
            }

            // Called only here, after the connection, because the visualizer needs the player's
            // audio session id.
            loadVisualizer();

            setPauseButtonImage();

            updateTrackInfo();
            long next = updateProgress();
            scheduleUpdate(next);

        }

        public void onServiceDisconnected(ComponentName classname) {
            // Clearing the player and the pending messages stops the refresh loop until the next
            // bind.
            player = null;
            mHandler.removeMessages(GOTO_START);
        }
    };

    // Vertical drags on the album art change the volume, horizontal flings switch tracks.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            // DOWN records the origin, resets the drag mode and starts a fresh or cleared velocity
            // tracker for this gesture.
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                volumeDragging = false;
                if (velocityTracker == null) {
                    // Retrieve a new VelocityTracker object to watch the
                    // velocity of a motion.
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    // Reset the velocity tracker back to its initial state.
                    velocityTracker.clear();
                }
                // Add a user's movement to the tracker.
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:

                float dx = x - downX;
                float dy = y - downY;
                float distanceX = Math.abs(dx);
                float distanceY = Math.abs(dy);
                velocityTracker.addMovement(event);
                // Volume mode starts only when vertical travel exceeds 60 px while horizontal
                // travel stays under 60 px.
                if (!volumeDragging && distanceY > 60 && distanceX < 60) {
                    volumeDragging = true;
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                if (volumeDragging) {
                    // Negated so that dragging up, where y decreases, raises the volume.
                    float dsy = -dy;

                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                    // Truncated toward zero: with max 15, screen height 1920 and a 320 px upward
                    // drag, 15*320*3/1920 = 7.5 gives 7 steps.
                    int stepOffset = (int) (max * dsy * 3.0F / screenHeight);


                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, startVolume + stepOffset, 0);

                    // startVolume*100/max is integer division before the float conversion: start 7
                    // of 15 gives 46, and the 320 px drag above adds 50, so volP is 96.
                    float tempV = startVolume * 100 / max;
                    int volP = (int) (dsy * 3.0F * 100.0F / screenHeight + tempV);

                    // The flags make the dialog unfocusable and untouchable, so the gesture keeps
                    // reaching the album art view; it sits at the top center.
                    if (volumeDialog == null) {
                        View contentView = getLayoutInflater().inflate(R.layout.dia_volume, null);
                        volumeText = (TextView) contentView.findViewById(R.id.tv_volume);
                        volumeProgressBar = (ProgressBar) contentView.findViewById(R.id.volume_progressbar);

                        volumeDialog = new Dialog(this, R.style.jc_style_dialog_progress);
                        volumeDialog.setContentView(contentView);

                        volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                        volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        volumeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        WindowManager.LayoutParams localLayoutParams = volumeDialog.getWindow().getAttributes();
                        localLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        volumeDialog.getWindow().setAttributes(localLayoutParams);
                    }
                    if (!volumeDialog.isShowing()) {
                        volumeDialog.show();
                    }
                    // Only the displayed percentage is clamped to 0–100.
                    if (volP > 100) {
                        volP = 100;
                    } else if (volP < 0) {
                        volP = 0;
                    }
                    volumeText.setText(volP + "%");
                    volumeProgressBar.setProgress(volP);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (volumeDragging) {
                    if (volumeDialog != null) {
                        volumeDialog.dismiss();
                    }
                } else {
                    // Units of 1000 give pixels per second, which is what the 130 threshold below
                    // is measured in.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    // A flick needs more than 130 px/s of horizontal velocity from the tracker,
                    // plus more than 90 px of horizontal travel. A leftward flick means next and a
                    // rightward one means previous.
                    if (Math.abs(vx) > 130) {
                        if (downX - x > 90) {
                            if (nextListener != null) {
                                nextListener.onClick(null);
                            }
                            // Breaking here keeps a next-track flick from also testing the
                            // previous-track branch.
                            break;
                        }
                        if (x - downX > 90) {
                            if (prevListener != null) {
                                prevListener.onClick(null);
                            }
                        }
                    }
                }
                break;
        }
        // Consuming every event, DOWN included, is what keeps MOVE and UP arriving at this view.
        return true;
    }

    /**
     * Does nothing when the setting is off, when a visualizer is already loaded, when there is no
     * player or when the view is missing; otherwise it shows the wizlr view and gives it the
     * player's audio session and the accent color. Any exception is printed and swallowed.
     */
    public final void loadVisualizer() {
        try {
            if (!AppSettings.isVisualizerEnabled(this)) {
                return;
            }
            if (visualizer == null && player != null) {

                try {
                    visualizer = (wizlr) findViewById(R.id.visualizer);
                    if (visualizer == null) {
                        return;
                    }
                    visualizer.setVisibility(View.VISIBLE);
                    visualizer.setAudioSession(player.getAudioSessionId());
                    int color = MyApplication.accentColor;
                    visualizer.setColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable ext) {
            ext.printStackTrace();
        }
    }

    /**
     * Asks the remote player for its state and flips it. The delay returned by updateProgress is
     * discarded because the handler loop keeps its own schedule.
     */
    public final void togglePlayPause() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
                updateProgress();
                setPauseButtonImage();
            }
        } catch (RemoteException ex) {
        }
    }

    public final void openEqualizer() {
        int apiLevel = Build.VERSION.SDK_INT;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String keyEq = getString(R.string.key_systemeq);
        final boolean sysEQ = prefs.getBoolean(keyEq, false);
        // With the system-equalizer preference on, the platform effect panel is tried first; if no
        // activity resolves it, or any exception is thrown, the in-app EqualizerActivity opens
        // instead.
        if (sysEQ) {
            try {
                Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                PackageManager pacman = getPackageManager();
                if (pacman.resolveActivity(i, 0) == null) {
                    Intent localIntent = new Intent(this, EqualizerActivity.class);
                    startActivity(localIntent);
                    return;
                }

                // Passing the package name and the player's audio session tells the panel which
                // playback to apply effects to.
                i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, this.getPackageName());
                i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, player.getAudioSessionId());
                startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
                startActivity(new Intent(this, EqualizerActivity.class));
                return;
            }
        } else {
            startActivity(new Intent(this, EqualizerActivity.class));
        }
    }

    /**
     * Returns the delay in milliseconds until the next refresh: 500 with no player or after a
     * RemoteException, otherwise a value derived below.
     */
    public final long updateProgress() {
        if (player == null) {
            return 500;
        }
        try {
            // A pending user seek is shown in place of the live position.
            long position = seekPosition < 0 ? player.position() :
                    seekPosition;
            if ((position >= 0) && (duration > 0)) {
                currentTimeView.setText(PlayerUtils.makeTimeString(this, position / 1000));
                // For example, 50000 ms into a 200000 ms track gives progress 250.
                int progress = (int) (1000 * position / (duration));
                if (!seeking) {
                    seekBar.setProgress(progress);
                }
                // While paused, the current time toggles visibility on each 500 ms pass so it
                // blinks; during a seek it stays visible.
                if (!player.isPlaying()) {

                    if (!seeking) {
                        int cvis = currentTimeView.getVisibility();
                        currentTimeView.setVisibility(cvis == View.INVISIBLE ? View.VISIBLE :
                                View.INVISIBLE);
                    } else {
                        currentTimeView.setVisibility(View.VISIBLE);
                    }
                    return 500;
                }
                currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // An unknown duration shows a full bar and placeholder time.
                currentTimeView.setText("--:--");
                seekBar.setProgress(1000);
            }

            int smoothness = 1000;
            // Milliseconds until the next whole second: position 12300 gives 700.
            long remaining = 1000 - (position % 1000);


            int width = seekBar.getWidth();
            if (width == 0) {
                width = 320;
            }
            // Milliseconds per pixel of bar width, with 320 used before layout. A 240000 ms track
            // on 800 px gives 300, which is returned. A 3600000 ms track gives 4500, which exceeds
            // 700, so 700 is returned and the time text still ticks each second. The floor is 20
            // ms.
            long smoothrefreshtime = duration / width;

            if (smoothrefreshtime > remaining) {
                return remaining;
            }
            if (smoothrefreshtime < (20 * smoothness / 1000)) {
                return (20 * smoothness / 1000);
            }
            return smoothrefreshtime;
        } catch (RemoteException ex) {
        }
        return 500;
    }

    /**
     * Reads the playing state from MainActivity.playbackService rather than from this activity's
     * player; any exception leaves the button as it is.
     */
    public final void setPauseButtonImage() {
        try {
            if (MainActivity.playbackService != null && MainActivity.playbackService.isPlaying()) {
                this.playPauseView.setPlaying();
            } else {
                this.playPauseView.setPaused();
            }
        } catch (Exception ex) {
        }
    }

    private void updatePlayPauseButton() {
        setPauseButtonImage();
    }

    /**
     * Closes the screen when the player has no path or a remote call fails; otherwise it fills in
     * the labels, art and duration.
     */
    public final void updateTrackInfo() {
        if (player == null) {
            return;
        }
        try {
            String path = player.getPath();
            if (path == null) {
                finish();
                return;
            }
            boolean isRemotePlayback = player.getAudioId() < 0 &&
                    path.toLowerCase().startsWith("http://");
            if (isRemotePlayback) {
                ((View) artistNameView.getParent()).setVisibility(View.INVISIBLE);
                ((View) albumNameView.getParent()).setVisibility(View.INVISIBLE);
                albumArtView.setVisibility(View.GONE);
                trackNameView.setText(path);
            } else {
                ((View) artistNameView.getParent()).setVisibility(View.VISIBLE);
                ((View) albumNameView.getParent()).setVisibility(View.VISIBLE);
                String artist = player.getArtistName();
                // The "<unknown>" value is replaced by the localized string; for the album the id
                // also becomes -1, so the art lookup uses -1.
                if ("<unknown>".equals(artist)) {
                    artist = getString(R.string.unknown);
                }
                artistNameView.setText(artist);
                String album = player.getAlbumName();
                long albId = player.getAlbumId();


                if ("<unknown>".equals(album)) {
                    album = getString(R.string.unknown);
                    albId = -1;
                }
                if (album != null) {
                    album = album.trim();
                }
                albumNameView.setText(album);

                // The queue position is zero-based and is shown one-based: position 0 of 12 reads
                // "1/12".
                trackCounterView.setText((player.getQueuePosition() + 1) + "/" + player.getQueueSize());

                String name = player.getTrackName();
                if (name != null) {
                    name = name.trim();
                }
                trackNameView.setText(name);
                // The art is fetched from the MediaStore album-art content URI only when the album
                // id changes, which avoids reloading on every metadata event for the same album.
                if (lastAlbumId != albId) {
                    ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + albId,
                            albumArtView, AppSettings.albumArtOptions);
                    lastAlbumId = albId;
                }
            }
            // Read in both branches so that updateProgress always has the current track's length.
            duration = player.duration();
            totalTimeView.setText(PlayerUtils.makeTimeString(this, duration / 1000));
        } catch (RemoteException ex) {
            finish();
        }
    }

    /**
     * SRC_IN paints the icon in the given color while keeping its own alpha; errors are printed
     * and ignored.
     */
    public final void setButtonTint(ImageButton btn, int color) {
        try {
            btn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a seek only if more than 200 ms (small) or 800 ms have passed since the last one. When
     * the finger is already up, it also refreshes the display and clears the pending position,
     * which is why onStopTrackingTouch clears seeking before calling it.
     */
    public final void seekTo(boolean small) {
        long mSeekInterval = 800;
        long SMALL_INTERVAL = 200;
        long now = SystemClock.elapsedRealtime();
        long SEEK_INTERVAL = mSeekInterval;
        if (small) {
            SEEK_INTERVAL = SMALL_INTERVAL;
        }
        if ((now - lastSeekTime) > SEEK_INTERVAL) {
            lastSeekTime = now;
            try {
                player.seek(seekPosition);
            } catch (Exception ex) {
            }
            if (!seeking) {
                updateProgress();
                seekPosition = -1;
            }
        }
    }

    /**
     * Removing any queued GOTO_START before sending leaves at most one pending refresh; nothing is
     * posted once stopped is set.
     */
    public final void scheduleUpdate(long next) {
        if (!stopped) {
            Message msg = mHandler.obtainMessage(GOTO_START);
            mHandler.removeMessages(GOTO_START);
            mHandler.sendMessageDelayed(msg, next);
        }
    }
}
