package com.pelnotra.player.mp3player.white.extras;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * An image button that, once long-pressed, calls its RepeatListener every repeatInterval ms for as
 * long as it is held: first with repeatCount 0, then 1, 2, ... and on release once more with -1.
 * A plain tap stays a click.
 */
public class RepeatingImageButton extends ImageButton {

    public interface RepeatListener {
        /**
         * @param duration    ms since the long press began
         * @param repeatCount 0 at the start of the hold, increasing while held, -1 on release
         */
        void onRepeat(View v, long duration, int repeatCount);
    }

    public RepeatListener repeatListener;
    public long repeatInterval = 500;

    private long startTime;
    private int repeatCount;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            doRepeat(false);
            if (isPressed()) {
                postDelayed(this, repeatInterval);
            }
        }
    };

    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setLongClickable(true);
    }

    /** Starts repeating; returning true keeps the release from also counting as a click. */
    @Override
    public boolean performLongClick() {
        startTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeater);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(repeater);
            if (startTime != 0) {
                doRepeat(true);
                startTime = 0;
            }
        }
        return super.onTouchEvent(event);
    }

    private void doRepeat(boolean last) {
        long now = SystemClock.elapsedRealtime();
        if (repeatListener != null) {
            repeatListener.onRepeat(this, now - startTime, last ? -1 : repeatCount++);
        }
    }
}
