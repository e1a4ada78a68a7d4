/*
 * Draws a circle whose lower part is filled with a sine wave up to a percentage level, plus a
 * border circle and up to three text lines. Setters store a value and call invalidate, and onDraw
 * computes everything from the current size. Each draw posts waveRunnable 50 ms later; the
 * runnable advances waveShift and invalidates again, so the wave scrolls while the view is
 * visible. onDetachedFromWindow removes the pending runnable.
 */
package com.pelnotra.player.mp3player.white.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Progress view of the duplicate scan: a circle filled with a moving wave up to the progress
 * value (0..100), with a title above, in the middle and below.
 */
public class WaveLoadingView extends View {

    public final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path wavePath = new Path();
    public final Path clipPath = new Path();
    public String topTitle, centerTitle, bottomTitle;
    public int progressValue;
    /**
     * Wave phase in cycles: each tick adds 0.05, so a shift of one full wavelength takes 20 ticks,
     * at least about a second at 50 ms each.
     */
    public float waveShift;

    public final Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            waveShift += 0.05f;
            invalidate();
        }
    };

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(2));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        setWaveColor(Color.parseColor("#2196F3"));
    }

    public final float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setTopTitle(String title) {
        topTitle = title;
        invalidate();
    }

    public void setCenterTitle(String title) {
        centerTitle = title;
        invalidate();
    }

    public void setBottomTitle(String title) {
        bottomTitle = title;
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        // The fill uses alpha 160 out of 255, so it is semi-transparent, while the border keeps
        // the color's own alpha.
        wavePaint.setAlpha(160);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setProgressValue(int progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        progressValue = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float cx = w / 2f;
        float cy = h / 2f;
        // Subtracting the stroke width keeps the whole border stroke inside the view.
        float radius = Math.min(w, h) / 2f - borderPaint.getStrokeWidth();

        // The wave fills the circle from the bottom up to the progress level.
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // Example: with cy 100, radius 90 and progress 25, level = 100 + 90 - 45 = 145, a quarter
        // of the diameter above the bottom.
        float level = cy + radius - (2 * radius * progressValue / 100f);
        float amplitude = radius / 12f;
        wavePath.reset();
        wavePath.moveTo(cx - radius, cy + radius);
        // Samples every 4 px across the diameter; the angle covers one full sine period over the
        // width, shifted by waveShift cycles.
        for (float x = cx - radius; x <= cx + radius; x += 4) {
            double angle = (x - (cx - radius)) / (2 * radius) * 2 * Math.PI + waveShift * 2 * Math.PI;
            wavePath.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
        }
        // Closing through the bottom corners fills the area below the wave, and the circular clip
        // trims it to the circle.
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);

        float textSize = radius / 6f;
        textPaint.setTextSize(textSize);
        if (topTitle != null) {
            canvas.drawText(topTitle, cx, cy - radius / 2f, textPaint);
        }
        if (centerTitle != null) {
            // A long file name is cut to the width of the circle.
            int fit = textPaint.breakText(centerTitle, true, radius * 1.8f, null);
            canvas.drawText(centerTitle.substring(0, fit), cx, cy + textSize / 3f, textPaint);
        }
        if (bottomTitle != null) {
            canvas.drawText(bottomTitle, cx, cy + radius / 2f + textSize, textPaint);
        }

        // The wave keeps moving while the view is shown.
        if (getVisibility() == VISIBLE) {
            // Removing the runnable first keeps at most one tick pending, however often onDraw
            // runs.
            removeCallbacks(waveRunnable);
            postDelayed(waveRunnable, 50);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so no tick is left pending after detach.
        removeCallbacks(waveRunnable);
        super.onDetachedFromWindow();
    }
}
