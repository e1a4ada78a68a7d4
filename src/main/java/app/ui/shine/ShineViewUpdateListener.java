/*
 * Drives a ShineView's burst effect on each animation frame. It stores the animated value in the
 * view and thins both strokes as the value nears maxValue. It then grows two rectangles around the
 * view's center in proportion to the value and requests a redraw.
 */
package app.ui.shine;

import android.animation.ValueAnimator;

import com.pelnotra.player.mp3player.white.widgets.shnebtn.ShineView;

public class ShineViewUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final ShineView view;
    
    public ShineViewUpdateListener(final ShineView view) {
        this.view = view;
    }
    
    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        this.view.value = (float)animation.getAnimatedValue();
        // A positive shineSize sets the stroke widths directly, with the small stroke at two
        // thirds; otherwise the widths derive from rectWidth.
        if (this.view.shineSize != 0 && this.view.shineSize > 0) {
            this.view.paint.setStrokeWidth(this.view.shineSize * (this.view.maxValue - this.view.value));
            this.view.smallPaint.setStrokeWidth(this.view.shineSize / 3.0f * 2.0f * (this.view.maxValue - this.view.value));
        }
        else {
            this.view.paint.setStrokeWidth(this.view.rectWidth / 2 * (this.view.maxValue - this.view.value));
            this.view.smallPaint.setStrokeWidth(this.view.rectWidth / 3 * (this.view.maxValue - this.view.value));
        }
        // The half-extent is rectWidth/(3 - maxValue) times value. With rectWidth 30, maxValue 1.5
        // and value 1 that gives 20, while smallRect's extra 0.2 in the divisor gives about 17.6.
        this.view.rect.set(this.view.centerX - this.view.rectWidth / (3.0f - this.view.maxValue) * this.view.value, this.view.centerY - this.view.rectHeight / (3.0f - this.view.maxValue) * this.view.value, this.view.centerX + this.view.rectWidth / (3.0f - this.view.maxValue) * this.view.value, this.view.centerY + this.view.rectHeight / (3.0f - this.view.maxValue) * this.view.value);
        this.view.smallRect.set(this.view.centerX - this.view.rectWidth / (3.0f - this.view.maxValue + 0.2f) * this.view.value, this.view.centerY - this.view.rectHeight / (3.0f - this.view.maxValue + 0.2f) * this.view.value, this.view.centerX + this.view.rectWidth / (3.0f - this.view.maxValue + 0.2f) * this.view.value, this.view.centerY + this.view.rectHeight / (3.0f - this.view.maxValue + 0.2f) * this.view.value);
        this.view.invalidate();
    }
}
