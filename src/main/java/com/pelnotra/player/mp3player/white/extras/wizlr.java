/*
 * Captures the waveform of one audio session with a Visualizer and draws it as a line across the
 * view. link creates and enables the Visualizer. Each capture callback stores the bytes in
 * waveform and invalidates the view. onDraw turns those bytes into line segments, stroked first by
 * the wide gray paint and then by the thin white one, so the white trace sits on a gray halo.
 */
package com.pelnotra.player.mp3player.white.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform of an audio session, captured with android.media.audiofx.Visualizer (needs
 * RECORD_AUDIO). The wave is drawn twice: a wide line in secondaryPaint under a thin one in
 * primaryPaint. The owner stops capture with audioVisualizer.setEnabled(false) and posts
 * releaseRunnable on handler.
 */
public class wizlr extends View {

    public Visualizer audioVisualizer;
    public boolean enabled;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public byte[] waveform;
    public float[] points;

    /**
     * Releasing and then nulling the field keeps a second post of this runnable from releasing the
     * same Visualizer twice.
     */
    public final Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioVisualizer != null) {
                audioVisualizer.release();
                audioVisualizer = null;
            }
        }
    };

    public wizlr(Context context) {
        this(context, null);
    }

    public wizlr(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Widths are in dp: at a density of 3 the white line is 6 px and the gray one under it 18
        // px.
        float density = getResources().getDisplayMetrics().density;
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeWidth(2 * density);
        primaryPaint.setColor(Color.WHITE);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStrokeWidth(6 * density);
        secondaryPaint.setColor(Color.GRAY);
    }

    /**
     * Starts capturing the waveform of the given audio session.
     */
    public void link(int audioSessionId) {
        audioVisualizer = new Visualizer(audioSessionId);
        // Index 1 of getCaptureSizeRange is the largest capture size, so each callback carries the
        // most samples the device allows.
        audioVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Capture rates are in millihertz; half the maximum rate is requested, with waveform
        // capture on and FFT capture off, so only onWaveFormDataCapture receives data.
        audioVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                waveform = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        audioVisualizer.setEnabled(true);
        enabled = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] data = waveform;
        if (!enabled || data == null || data.length < 2) return;
        // Each segment takes four floats (x0, y0, x1, y1), so n samples need (n - 1) * 4; the
        // buffer is reused while large enough.
        if (points == null || points.length < (data.length - 1) * 4) {
            points = new float[(data.length - 1) * 4];
        }
        float w = getWidth();
        float h = getHeight();
        // Samples are unsigned 8 bit, 128 being silence.
        for (int i = 0; i < data.length - 1; i++) {
            points[i * 4] = w * i / (data.length - 1);
            // Adding 128 and casting back to byte gives a signed offset from the centre: stored
            // -128 (unsigned 128) maps to h/2, stored 0 (unsigned 0) to -128 and the top edge,
            // stored -1 (unsigned 255) to 127, just above the bottom.
            points[i * 4 + 1] = h / 2 + ((byte) (data[i] + 128)) * (h / 2) / 128;
            points[i * 4 + 2] = w * (i + 1) / (data.length - 1);
            points[i * 4 + 3] = h / 2 + ((byte) (data[i + 1] + 128)) * (h / 2) / 128;
        }
        canvas.drawLines(points, secondaryPaint);
        canvas.drawLines(points, primaryPaint);
    }
}
