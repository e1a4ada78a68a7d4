package com.pelnotra.player.mp3player.white.widgets.shnebtn;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import app.ui.shine.ShineButtonScaleListener;

/**
 * The favourite heart: an image button that pops when tapped and, when it is about to become
 * checked, sends a burst of dots out around itself (a ShineView laid over the window). Its owner
 * sets the image and keeps checked up to date.
 */
public class ShineButton extends ImageView {

    public boolean checked;

    public ShineButton(Context context) {
        super(context);
    }

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShineButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!checked) {
            showShine();
        }
        ValueAnimator scale = ValueAnimator.ofFloat(0.4f, 1f);
        scale.setDuration(500);
        scale.setInterpolator(new OvershootInterpolator());
        scale.addUpdateListener(new ShineButtonScaleListener(this));
        scale.start();
        return handled;
    }

    private void showShine() {
        View root = getRootView();
        if (!(root instanceof ViewGroup) || root == this || getWidth() == 0) {
            return;
        }
        ShineView shine = new ShineView(getContext(), this);
        ((ViewGroup) root).addView(shine, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shine.start();
    }
}
