/*
 * Draws one level bar per pixel column from an AudioFrames' gains, and converts between pixels,
 * frames and seconds. setFrames must run before drawing: it scans all gains for the min and max
 * that onDraw scales between. selectionStart, selectionEnd and playbackPos are pixel positions set
 * by callers and shown on the next redraw.
 */
package com.pelnotra.player.mp3player.white.cutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a whole file's frame levels across the view's width. A position is a pixel from the
 * view's left edge; positionToTime and positionToFrame map it onto the file.
 */
public class WaveformView extends View {
    public AudioFrames frames;
    /**
     * Selection in pixels, start inclusive and end exclusive, compared with each column x in
     * onDraw.
     */
    public int selectionStart, selectionEnd;
    // Pixel of the playback line, or -1 when nothing plays.
    public int playbackPos = -1;
    public final Paint selectedPaint = new Paint();
    public final Paint unselectedPaint = new Paint();
    public final Paint playbackPaint = new Paint();
    /**
     * Lowest and highest gain over all frames, set by setFrames. onDraw maps minGain to the
     * thinnest bar.
     */
    int minGain, maxGain;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.parseColor("#2196F3"));
        unselectedPaint.setColor(Color.GRAY);
        playbackPaint.setColor(Color.RED);
        playbackPaint.setStrokeWidth(2);
    }

    public void setFrames(AudioFrames frames) {
        this.frames = frames;
        // min starts high and max at 0 so the first frame sets both; gains from AudioFrames are
        // never negative.
        minGain = Integer.MAX_VALUE;
        maxGain = 0;
        for (int i = 0; i < frames.numFrames; i++) {
            minGain = Math.min(minGain, frames.gains[i]);
            maxGain = Math.max(maxGain, frames.gains[i]);
        }
        invalidate();
    }

    public void setSelection(int start, int end) {
        selectionStart = start;
        selectionEnd = end;
        invalidate();
    }

    /**
     * Positions run from 0 to the width in pixels.
     */
    public int getMaxPos() {
        return getWidth();
    }

    /** First frame at or after the position; the view's width maps to the frame count. */
    public int positionToFrame(int pos) {
        if (frames == null || getWidth() == 0) {
            return 0;
        }
        // long math keeps pos × numFrames from overflowing. With width 1000 and 5000 frames, pos
        // 200 maps to frame 1000; positions past the right edge clamp to numFrames.
        return (int) Math.min(frames.numFrames, (long) pos * frames.numFrames / getWidth());
    }

    public double positionToTime(int pos) {
        if (frames == null || getWidth() == 0) {
            return 0;
        }
        // Linear in pos: the right edge maps to the full duration.
        return (double) pos / getWidth() * frames.duration();
    }

    public int timeToPosition(double seconds) {
        if (frames == null || frames.duration() <= 0) {
            return 0;
        }
        // Inverse of positionToTime, truncated toward zero.
        return (int) (seconds / frames.duration() * getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frames == null || frames.numFrames == 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        float mid = h / 2f;
        // At least 1, so a file whose frames all share one gain does not divide by zero.
        int range = Math.max(1, maxGain - minGain);
        for (int x = 0; x < w; x++) {
            // Column x covers frames [from, to). With fewer frames than pixels, to is forced past
            // from so each column still shows one frame.
            int from = (int) ((long) x * frames.numFrames / w);
            int to = Math.max(from + 1, (int) ((long) (x + 1) * frames.numFrames / w));
            int gain = 0;
            for (int i = from; i < to && i < frames.numFrames; i++) {
                gain = Math.max(gain, frames.gains[i] - minGain);
            }
            // The bar's half-height scales (gain − minGain) / range onto half the view height. It
            // is at least 1 px, so the quietest columns stay visible.
            float half = Math.max(1f, mid * gain / range);
            Paint p = x >= selectionStart && x < selectionEnd ? selectedPaint : unselectedPaint;
            canvas.drawLine(x, mid - half, x, mid + half, p);
        }
        if (playbackPos >= 0) {
            canvas.drawLine(playbackPos, 0, playbackPos, h, playbackPaint);
        }
    }
}
