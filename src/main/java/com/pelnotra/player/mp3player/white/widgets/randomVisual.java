/*
 * Draws three thin bars anchored to the bottom edge with random heights. tickRunnable, once
 * posted, re-posts itself every 150 ms and invalidates the view, so each onDraw picks new heights
 * and the bars keep jumping.
 */
package com.pelnotra.player.mp3player.white.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

public class randomVisual extends View {

    public final Random random = new Random();
    public final Paint paint = new Paint();
    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            postDelayed(this, 150);
            invalidate();
        }
    };

    public randomVisual(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Random.nextInt throws for a bound of zero or less; that case is caught and yields 0.
     */
    public final int randomInt(int max) {
        try {
            if (random != null) {
                return random.nextInt(max);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bar is 20 px plus randomInt of (int)(height / 1.5) - 19. For a 90 px view the bound
        // is 41, giving bars 20 to 60 px tall. A 29 px view gives bound 0, so every bar is 20 px.
        // The bars are 5 dp wide with 5 dp gaps.
        canvas.drawRect(dpToPx(0),
                getHeight() - (20 + randomInt((int) (getHeight() / 1.5f) - 19)),
                dpToPx(5),
                getHeight(),
                paint);

        canvas.drawRect(dpToPx(10),
                getHeight() - (20 + randomInt((int) (getHeight() / 1.5f) - 19)),
                dpToPx(15),
                getHeight(),
                paint);

        canvas.drawRect(dpToPx(20),
                getHeight() - (20 + randomInt((int) (getHeight() / 1.5f) - 19)),
                dpToPx(25),
                getHeight(),
                paint);
    }

}
