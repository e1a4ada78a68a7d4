/*
 * Scales the button equally on both axes to each animated value, such as a ShineAnimator's output;
 * the animator must produce Float values or the cast throws.
 */
package app.ui.shine;

import android.animation.ValueAnimator;

import com.pelnotra.player.mp3player.white.widgets.shnebtn.ShineButton;

public class ShineButtonScaleListener implements ValueAnimator.AnimatorUpdateListener
{
    public final ShineButton button;
    
    public ShineButtonScaleListener(final ShineButton button) {
        this.button = button;
    }
    
    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        this.button.setScaleX(((Float)animation.getAnimatedValue()).floatValue());
        this.button.setScaleY(((Float)animation.getAnimatedValue()).floatValue());
    }
}
