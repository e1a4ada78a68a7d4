/*
 * Builds the editor screen in code and reads the file's frames on a background thread. Two markers
 * then pick a range measured in waveform pixels. MarkerGripView, whose listener is this activity,
 * works on the public position fields; each marker callback stops playback, moves the markers and
 * refreshes the time label. Playback uses a MediaPlayer seeked to the start marker and polled
 * every 50 ms until it passes endTime. Saving converts the pixel range to frames, writes them with
 * AudioFrames.write and registers the new file. Recording writes an MP3, registers it, then loads
 * it like any other file.
 */
package com.pelnotra.player.mp3player.white.cutter;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.player.mp3player.white.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.mediautil.MusicUtils;
import audio.AudioRecorder;
import audio.RecordingThread;

/**
 * The audio cutter and ringtone maker: shows an MP3 or WAV file's waveform with two markers, plays
 * the part between them and saves it as a new file of the same format, added to the media store
 * as music, ringtone, alarm or notification. Extras: "url" (file path), "title", "artist"; an
 * empty "url" with "artist" = "key_recordfile" opens it in record mode, which records the
 * microphone to an MP3 first.
 */
public class AudioEditor extends AppCompatActivity implements MarkerGripView.EditorListener {
    /**
     * These values index the save dialog's choices and the folder array in saveSelection; each
     * radio id in that dialog is the type plus one.
     */
    public static final int TYPE_MUSIC = 0;
    public static final int TYPE_RINGTONE = 1;
    public static final int TYPE_ALARM = 2;
    public static final int TYPE_NOTIFICATION = 3;

    // Fields MarkerGripView reads and writes; positions are pixels of the waveform view.
    public MarkerGripView startMarker, endMarker;
    /**
     * Positions run from 0 to maxPos, which tracks the waveform view's width in pixels as layouts
     * are reported.
     */
    public int startPos, endPos, maxPos;
    public boolean keyDown, touchDragging;
    public float touchStartX;
    public int touchInitialStartPos, touchInitialEndPos;
    /**
     * Seconds at which playbackTick stops playback; it is computed from endPos.
     */
    public double endTime;
    public WaveformView waveformView;

    public String path, title, artist;
    public AudioFrames frames;
    public Thread loadThread;
    public TextView infoText;
    public Button playButton, saveButton, recordButton;
    public MediaPlayer player;
    public AudioRecorder recorder;
    public RecordingThread recordingThread;
    public long recordStart;
    /**
     * Main-thread handler: load results, playback ticks and record ticks are all posted through
     * it, so they touch the views on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable playbackTick = new Runnable() {
        @Override
        public void run() {
            // A tick still queued after stopPlayback has released the player ends here.
            if (player == null) {
                return;
            }
            int ms = player.getCurrentPosition();
            // endTime is in seconds and ms in milliseconds: with endTime 12.5, playback stops once
            // the position reaches 12500.
            if (ms >= endTime * 1000) {
                stopPlayback();
                return;
            }
            waveformView.playbackPos = waveformView.timeToPosition(ms / 1000.0);
            waveformView.invalidate();
            // About twenty waveform updates a second while playing.
            handler.postDelayed(this, 50);
        }
    };

    public final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            if (recordingThread == null) {
                return;
            }
            // Shows wall time since recordStart; for example, 75.3 s reads 1:15.3.
            infoText.setText(formatTime((System.currentTimeMillis() - recordStart) / 1000.0));
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        path = extras != null ? extras.getString("url") : null;
        title = extras != null ? extras.getString("title") : null;
        artist = extras != null ? extras.getString("artist") : null;
        // Record mode needs both a missing or empty path and the sentinel artist; every other case
        // loads the path.
        boolean recordMode = (path == null || path.isEmpty()) && "key_recordfile".equals(artist);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);

        TextView titleText = new TextView(this);
        titleText.setTextSize(18);
        titleText.setText(recordMode ? "" : title);
        root.addView(titleText);

        // The markers are drawn over the waveform; its margins let a marker at either end show
        // in full.
        int markerWidth = dp(16);
        FrameLayout waveArea = new FrameLayout(this);
        waveformView = new WaveformView(this, null);
        FrameLayout.LayoutParams waveParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // With a 16 dp marker each margin is 8 dp, so position 0 lies under the centre of a marker
        // at translation 0.
        waveParams.leftMargin = waveParams.rightMargin = markerWidth / 2;
        waveArea.addView(waveformView, waveParams);
        startMarker = newMarker(waveArea, markerWidth, 0xFF4CAF50);
        endMarker = newMarker(waveArea, markerWidth, 0xFFF44336);
        root.addView(waveArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(200)));
        // Each layout of the waveform, the first included, reports its width, and onWaveformWidth
        // rescales the selection to it.
        waveformView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                onWaveformWidth(r - l);
            }
        });

        infoText = new TextView(this);
        infoText.setGravity(Gravity.CENTER);
        infoText.setPadding(0, pad, 0, pad);
        root.addView(infoText);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        recordButton = new Button(this);
        recordButton.setText("Record");
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recordingThread is non-null from startRecording until stopRecording, so one
                // button both starts and stops recording.
                if (recordingThread == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        buttons.addView(recordButton);
        playButton = new Button(this);
        playButton.setText(R.string.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // player is non-null only between startPlayback and stopPlayback, so the button
                // toggles playback.
                if (player == null) {
                    startPlayback();
                } else {
                    stopPlayback();
                }
            }
        });
        buttons.addView(playButton);
        saveButton = new Button(this);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
        buttons.addView(saveButton);
        root.addView(buttons);
        setContentView(root);

        // Until frames load, the markers are hidden and play and save are disabled; onFramesLoaded
        // turns them on.
        recordButton.setVisibility(recordMode ? View.VISIBLE : View.GONE);
        setEditing(false);
        if (!recordMode) {
            loadFile(path);
        }
    }

    public final MarkerGripView newMarker(FrameLayout parent, int width, int color) {
        MarkerGripView marker = new MarkerGripView(this, null);
        marker.setBackgroundColor(color);
        marker.setAlpha(0.7f);
        // The activity is set as the marker's listener before the marker is added to the layout.
        marker.listener = this;
        parent.addView(marker, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT));
        return marker;
    }

    /**
     * Truncates: 16 dp at density 1.5 gives 24 px, and 5 dp gives 7 px.
     */
    public final int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final void setEditing(boolean editing) {
        int v = editing ? View.VISIBLE : View.INVISIBLE;
        startMarker.setVisibility(v);
        endMarker.setVisibility(v);
        playButton.setEnabled(editing);
        saveButton.setEnabled(editing);
    }

    /** Reads the file's frames off the main thread, then shows them. */
    public final void loadFile(final String file) {
        // Only the read runs off the main thread; any exception becomes a null result, which
        // onFramesLoaded reports as an unsupported file.
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioFrames read = null;
                try {
                    read = AudioFrames.read(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AudioFrames result = read;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFramesLoaded(result);
                    }
                });
            }
        });
        loadThread.start();
    }

    public final void onFramesLoaded(AudioFrames result) {
        // The read can finish after the user has left; its result is then dropped.
        if (isFinishing()) {
            return;
        }
        if (result == null) {
            Toast.makeText(this, R.string.filenotsupport, Toast.LENGTH_LONG).show();
            return;
        }
        frames = result;
        waveformView.setFrames(result);
        maxPos = waveformView.getMaxPos();
        // A fresh load selects the whole file, from 0 to the view's maxPos.
        startPos = 0;
        endPos = maxPos;
        setEditing(true);
        onStartMarkerMoved();
        updateDisplay();
    }

    /** The selection keeps its place in the file when the waveform changes width. */
    public final void onWaveformWidth(int width) {
        // Nothing to rescale when the width already equals maxPos.
        if (width == maxPos) {
            return;
        }
        if (maxPos > 0) {
            // Multiplied as long so the product cannot overflow an int: startPos 300 of maxPos 600
            // becomes 540 at width 1080.
            startPos = (int) ((long) startPos * width / maxPos);
            endPos = (int) ((long) endPos * width / maxPos);
        } else {
            // While maxPos is still 0 there is nothing to scale from, so the end moves to the full
            // width.
            endPos = width;
        }
        maxPos = width;
        onStartMarkerMoved();
        updateDisplay();
    }

    public int clampPosition(int pos) {
        // Keeps a position within 0..maxPos; -5 gives 0, and maxPos + 20 gives maxPos.
        if (pos < 0) {
            return 0;
        }
        return Math.min(pos, maxPos);
    }

    public void onStartMarkerMoved() {
        endTime = waveformView.positionToTime(endPos);
        // Moving a marker ends any playback and resets the play button before the markers are
        // redrawn.
        stopPlayback();
        updateMarkers();
    }

    public void onEndMarkerMoved() {
        endTime = waveformView.positionToTime(endPos);
        stopPlayback();
        updateMarkers();
    }

    public void onMarkerFocus(MarkerGripView marker) {
        startMarker.setAlpha(marker == startMarker ? 1f : 0.7f);
        endMarker.setAlpha(marker == endMarker ? 1f : 0.7f);
    }

    public void updateMarkers() {
        // A marker's centre sits on its position, the waveform starting half a marker in.
        startMarker.setTranslationX(startPos);
        endMarker.setTranslationX(endPos);
    }

    public void updateDisplay() {
        waveformView.setSelection(startPos, endPos);
        if (frames != null) {
            // Both ends are converted to seconds by the waveform view and shown together with the
            // length of the selection.
            double start = waveformView.positionToTime(startPos);
            double end = waveformView.positionToTime(endPos);
            infoText.setText(formatTime(start) + " - " + formatTime(end) + "  (" + formatTime(end - start) + ")");
        }
    }

    public static String formatTime(double seconds) {
        // Rounds to tenths first: 75.34 s gives 753 tenths, shown as 1:15.3; 59.96 s gives 600
        // tenths, shown as 1:00.0.
        int tenths = (int) Math.round(seconds * 10);
        return String.format(Locale.US, "%d:%02d.%d", tenths / 600, (tenths / 10) % 60, tenths % 10);
    }

    public final void startPlayback() {
        // An empty or reversed selection plays nothing.
        if (frames == null || endPos <= startPos) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(frames.path);
            // prepare is synchronous, so seekTo and start can follow directly in the same call.
            player.prepare();
            // Start marker in seconds, converted to whole milliseconds.
            player.seekTo((int) (waveformView.positionToTime(startPos) * 1000));
            endTime = waveformView.positionToTime(endPos);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            player.start();
            playButton.setText(android.R.string.cancel);
            handler.post(playbackTick);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the partly built player is released and the button text restored.
            stopPlayback();
        }
    }

    public final void stopPlayback() {
        // The tick is removed first, so it stops reading the player before the player is released.
        handler.removeCallbacks(playbackTick);
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        if (playButton != null) {
            playButton.setText(R.string.play);
        }
        waveformView.playbackPos = -1;
        waveformView.invalidate();
    }

    public final void showSaveDialog() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        box.setPadding(pad, pad, pad, 0);
        final EditText name = new EditText(this);
        // The default name is the title plus " cut", or "audio cut" when there is no title.
        name.setText((title != null && !title.isEmpty() ? title : "audio") + " cut");
        box.addView(name);
        final RadioGroup types = new RadioGroup(this);
        String[] labels = {"Music", "Ringtone", "Alarm", "Notification"};
        for (int i = 0; i < labels.length; i++) {
            RadioButton rb = new RadioButton(this);
            // Radio ids are the type plus one; the OK handler subtracts one to get the TYPE_
            // constant.
            rb.setId(i + 1);
            rb.setText(labels[i]);
            types.addView(rb);
        }
        // Id 1 is Music, so Music is preselected.
        types.check(1);
        box.addView(types);
        new AlertDialog.Builder(this)
                .setTitle(R.string.save)
                .setView(box)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int type = types.getCheckedRadioButtonId() - 1;
                        // The name is trimmed here; an empty name becomes "audio cut" in
                        // saveSelection.
                        Uri uri = saveSelection(name.getText().toString().trim(), type);
                        if (uri == null) {
                            return;
                        }
                        Toast.makeText(AudioEditor.this, R.string.save, Toast.LENGTH_SHORT).show();
                        if (type == TYPE_RINGTONE) {
                            // Only the ringtone type is applied at once, using the id of the new
                            // store row.
                            MusicUtils.setAsRingtone(AudioEditor.this, ContentUris.parseId(uri));
                        }
                    }
                })
                .show();
    }

    /**
     * Writes the frames between the markers to a new file named name in the public folder of the
     * type, and adds it to the media store as that type. Returns the store's row, or null.
     */
    public final Uri saveSelection(String name, int type) {
        if (frames == null) {
            return null;
        }
        // Pixel positions become frame indices, so the cut falls on whole frames.
        int startFrame = waveformView.positionToFrame(startPos);
        int endFrame = waveformView.positionToFrame(endPos);
        // A range shorter than one frame is refused.
        if (endFrame <= startFrame) {
            Toast.makeText(this, R.string.filenotsupport, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (name == null || name.isEmpty()) {
            name = "audio cut";
        }
        String[] dirs = {Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_RINGTONES,
                Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_NOTIFICATIONS};
        // type indexes dirs, so it must be 0..3, matching the TYPE_ constants.
        File dir = Environment.getExternalStoragePublicDirectory(dirs[type]);
        dir.mkdirs();
        String ext = frames.wav ? ".wav" : ".mp3";
        File out = new File(dir, name + ext);
        // Existing files are never overwritten: if "song cut.mp3" exists, "song cut (1).mp3", then
        // "song cut (2).mp3" and so on are tried.
        for (int i = 1; out.exists(); i++) {
            out = new File(dir, name + " (" + i + ")" + ext);
        }
        try {
            frames.write(out, startFrame, endFrame);
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed before the failure is reported.
            out.delete();
            Toast.makeText(this, R.string.filenotsupport, Toast.LENGTH_SHORT).show();
            return null;
        }
        // Duration comes from the frame count: 500 frames at 0.02 s each gives 10000 ms.
        return addToMediaStore(out, name, type, (long) ((endFrame - startFrame) * frames.secondsPerFrame() * 1000));
    }

    public final Uri addToMediaStore(File file, String name, int type, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // The MIME type follows the file's extension.
        values.put(MediaStore.MediaColumns.MIME_TYPE, file.getName().endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
        // The record-mode sentinel is never stored as an artist.
        if (artist != null && !"key_recordfile".equals(artist)) {
            values.put(MediaStore.Audio.Media.ARTIST, artist);
        }
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        // Exactly one of the four flags is true, chosen by type.
        values.put(MediaStore.Audio.Media.IS_MUSIC, type == TYPE_MUSIC);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == TYPE_NOTIFICATION);
        Uri uri = null;
        // insert may throw as well as return null; both cases end in the scanner call below.
        try {
            uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            // Where the store takes no row from the app, the scanner adds the file.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        }
        return uri;
    }

    /** Records the microphone to an MP3 in Music/Recordings until stopRecording. */
    public final void startRecording() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Recordings");
        // The recording is named from the local date and time, to the second.
        String file = new File(dir, "Rec_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp3").getAbsolutePath();
        try {
            // If the recorder cannot be built, nothing starts and the button keeps its text.
            recorder = new AudioRecorder(dir.getAbsolutePath(), file, 44100);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        recordingThread = new RecordingThread(recorder);
        recordingThread.start();
        // recordTick's display and the stored duration both count from this time, taken after the
        // thread has started.
        recordStart = System.currentTimeMillis();
        recordButton.setText(android.R.string.cancel);
        handler.post(recordTick);
    }

    public final void stopRecording() {
        // The field is cleared before waiting, so the tick stops and a second call returns at
        // once.
        RecordingThread thread = recordingThread;
        if (thread == null) {
            return;
        }
        recordingThread = null;
        handler.removeCallbacks(recordTick);
        // The thread sets recording itself once it has started, so it is cleared until the
        // thread ends.
        try {
            while (thread.isAlive()) {
                recorder.recording = false;
                // Waits in 100 ms steps, clearing the flag before each step, until the thread has
                // ended.
                thread.join(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recordButton.setText("Record");
        File file = new File(recorder.fileName);
        // An empty file means nothing was captured; it is deleted instead of being registered.
        if (file.length() == 0) {
            file.delete();
            infoText.setText("");
            Toast.makeText(this, R.string.filenotsupport, Toast.LENGTH_LONG).show();
            return;
        }
        path = file.getAbsolutePath();
        // Drops the four characters of ".mp3" to make the title.
        title = file.getName().substring(0, file.getName().length() - 4);
        // The duration is wall time in milliseconds since recordStart.
        addToMediaStore(file, title, TYPE_MUSIC, (System.currentTimeMillis() - recordStart));
        // The recording is then opened for cutting, like a file passed in the extras.
        loadFile(path);
    }

    @Override
    public void onPause() {
        // Playback is stopped whenever the screen is paused.
        stopPlayback();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A recording still running is stopped and registered first; with none running, this
        // returns at once.
        stopRecording();
        // Drops ticks and load results already queued, so none of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
