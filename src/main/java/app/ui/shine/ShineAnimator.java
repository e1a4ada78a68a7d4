/*
 * Eases a float from 1.0 to the given target over duration milliseconds after delay milliseconds,
 * accelerating and then decelerating.
 */
package app.ui.shine;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ShineAnimator extends ValueAnimator {
    public ShineAnimator(final long duration, final float to, final long delay) {
        final float from = 1.0f;
        this.setFloatValues(from,to);
        this.setDuration(duration);
        this.setStartDelay(delay);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
    }
}
