/*
 * Draws a filled circle with a two-state icon drawable on top, and animates between playing and
 * paused. play() and pause() share the playing, firstRun and animatorSet state. Each builds a 200
 * ms set that tweens the background color through COLOR_PROPERTY while running the icon animator
 * from MenuArrowDrawable. Color changes invalidate the view. onDraw paints the circle from the
 * size recorded in onSizeChanged, then the drawable stretched over the whole view.
 */
package com.pelnotra.player.mp3player.white.widgets.plypuse;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import app.mediautil.AttrIds;
import app.ui.menu.MenuArrowDrawable;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;

public class PlayPauseView extends FrameLayout {

    // Animatable background circle color
    public static final Property<PlayPauseView, Integer> COLOR_PROPERTY = new Property<PlayPauseView, Integer>(Integer.class, "color") {
        @Override
        public Integer get(PlayPauseView view) {
            return view.color;
        }

        @Override
        public void set(PlayPauseView view, Integer value) {
            view.color = value;
            view.invalidate();
        }
    };
    public final MenuArrowDrawable playPauseDrawable;
    public final Paint paint = new Paint();
    public boolean playing;
    public AnimatorSet animatorSet;
    public int color;
    public int playColor;
    public int pauseColor;
    public boolean showBackground = true;
    /**
     * Makes the first play() or pause() animate even when playing already matches, so the icon and
     * color are applied once at startup.
     */
    public boolean firstRun = true;
    public int height, width;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this neither the circle nor the icon would
        // be painted.
        setWillNotDraw(false);
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent,typedValue,true);
        int accentColor = MyApplication.accentColor;
        this.color = accentColor;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        playPauseDrawable = new MenuArrowDrawable(context);
        // Together with verifyDrawable, this lets the drawable's own invalidations redraw this
        // view.
        playPauseDrawable.setCallback(this);
        playColor = pauseColor = MyApplication.accentColor;

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.dividerAttrs);
        // Index 0 of AttrIds.dividerAttrs toggles the circle; it stays true when the attribute is
        // absent.
        showBackground = a.getBoolean(0, showBackground);
        a.recycle();
    }

    public void play() {
        if (firstRun) {
            firstRun = false;
        } else if (playing) {
            return;
        }

        // Cancelling a running set keeps two animations from fighting over the color and the icon
        // when calls come in quick succession.
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();

        // With a single target value, the animator starts from the current color read through
        // COLOR_PROPERTY, so an interrupted tween continues from where it stopped.
        final ObjectAnimator colorAnimator = ObjectAnimator.ofInt(this, COLOR_PROPERTY, playColor);
        playing = true;
        colorAnimator.setEvaluator(new ArgbEvaluator());

        // The drawable's flipped flag takes the new state before createAnimator is called, and
        // that animator then runs together with the color change.
        playPauseDrawable.flipped = playing;
        final Animator iconAnimator = playPauseDrawable.createAnimator();

        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200);
        animatorSet.playTogether(colorAnimator, iconAnimator);
        animatorSet.start();
    }

    public void pause() {
        if (firstRun) {
            firstRun = false;
        } else if (!playing) {
            return;
        }

        if (animatorSet != null) {
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        final ObjectAnimator colorAnimator = ObjectAnimator.ofInt(this, COLOR_PROPERTY, pauseColor);
        playing = false;

        colorAnimator.setEvaluator(new ArgbEvaluator());
        playPauseDrawable.flipped = playing;
        final Animator iconAnimator = playPauseDrawable.createAnimator();

        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200);
        animatorSet.playTogether(colorAnimator, iconAnimator);
        animatorSet.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);

        // The circle fits the smaller side and is centered: a 48 by 40 view gets radius 20 at (24,
        // 20).
        float radius = Math.min(width, height) / 2f;

        if (showBackground) {
            canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        }

        playPauseDrawable.draw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The icon fills the whole view; width and height are cached for onDraw.
        playPauseDrawable.setBounds(0, 0, w, h);
        width = w;
        height = h;
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        if (who == playPauseDrawable) {
            return true;
        }
        return super.verifyDrawable(who);
    }
}
