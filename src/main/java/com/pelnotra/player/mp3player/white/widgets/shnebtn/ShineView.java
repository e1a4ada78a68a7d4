/*
 * Paints a one-off burst over the window for ShineButton. The constructor takes the button's
 * centre and size from its place in the window. start() runs a ShineAnimator whose update listener
 * is handed this view, and onDraw strokes seven dot pairs on rect and smallRect. The fields are
 * public so that listener can reach them between frames, and the view takes itself out of its
 * parent once the animator ends, so every burst is a fresh instance.
 */
package com.pelnotra.player.mp3player.white.widgets.shnebtn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import app.ui.shine.ShineAnimator;
import app.ui.shine.ShineViewUpdateListener;

/**
 * The burst a ShineButton sends out: dots on two rings round the button's centre that widen while
 * their strokes thin away (ShineViewUpdateListener moves value from 1 to maxValue). It removes
 * itself from the window when done.
 */
public class ShineView extends View {

    private static final int SHINE_COUNT = 7;

    public float value = 1f;
    public float maxValue = 1.5f;
    public int shineSize = 0;
    public Paint paint;
    public Paint smallPaint;
    public int rectWidth;
    public int rectHeight;
    public RectF rect = new RectF();
    public RectF smallRect = new RectF();
    public float centerX;
    public float centerY;

    public ShineView(Context context, ShineButton button) {
        super(context);
        int[] location = new int[2];
        button.getLocationInWindow(location);
        rectWidth = button.getWidth();
        rectHeight = button.getHeight();
        // Window coordinates of the centre: a 48×48 button at (100, 200) gives (124, 224). The
        // full-size overlay added to the root view shares that frame.
        centerX = location[0] + rectWidth / 2f;
        centerY = location[1] + rectHeight / 2f;
        paint = newPaint(0xFFFF4081);
        smallPaint = newPaint(0xFFFFC107);
    }

    private static Paint newPaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        // A stroked 0.1° arc with round caps comes out as a dot as wide as the stroke, which is
        // how onDraw makes its dots.
        p.setStrokeCap(Paint.Cap.ROUND);
        return p;
    }

    public void start() {
        ShineAnimator animator = new ShineAnimator(800, maxValue, 0);
        animator.addUpdateListener(new ShineViewUpdateListener(this));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checked because the view may already have left its parent before the end
                // callback runs.
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(ShineView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < SHINE_COUNT; i++) {
            // Dots sit 360/7 ≈ 51.4° apart, and the small ring is turned half a step (≈ 25.7°) so
            // its dots fall between the large ones.
            float angle = 360f / SHINE_COUNT * i;
            canvas.drawArc(rect, angle, 0.1f, false, paint);
            canvas.drawArc(smallRect, angle + 360f / SHINE_COUNT / 2, 0.1f, false, smallPaint);
        }
    }
}
