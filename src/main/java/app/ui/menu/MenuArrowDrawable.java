/*
 * Draws two filled bars and turns them through a rotation driven by a progress value.
 * onBoundsChange derives every size from the bounds, and draw rebuilds both shapes from those
 * sizes and progress on each frame. createAnimator drives progress through PROGRESS_PROPERTY and
 * toggles flipped when it ends, so the next animator runs the other way. Bounds must be set before
 * drawing, or every size is zero.
 */
package app.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

import app.util.CompatUtils;

public class MenuArrowDrawable extends Drawable {

    /**
     * Lets ObjectAnimator read and write progress; the setter invalidates so that each animated
     * value triggers a redraw.
     */
    public static final Property<MenuArrowDrawable, Float> PROGRESS_PROPERTY
            = new Property<MenuArrowDrawable, Float>(Float.class, "progress") {
        @Override
        public Float get(MenuArrowDrawable object) {
            return object.progress;
        }

        @Override
        public void set(MenuArrowDrawable object, Float value) {
            object.progress = value;
            object.invalidateSelf();
        }
    };

    public final Path topPath = new Path();
    public final Path bottomPath = new Path();
    public final Paint paint = new Paint();
    public final RectF bounds = new RectF();

    public float gap;

    public float inset;

    public float height;

    public float width;

    public float barHeight;

    public float progress;

    /**
     * Chooses the direction of the next animator and the base rotation in draw; toggled each time
     * an animation ends.
     */
    public boolean flipped;

    public static float interpolate(float start, float end, float progress) {
        return CompatUtils.lerp(end, start, progress, start);
    }

    public MenuArrowDrawable(Context ctx) {
        ctx.getResources();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    /**
     * Returns an animator that toggles the drawable between its two states.
     */
    public Animator createAnimator() {
        // Runs progress from 0 to 1 normally and from 1 to 0 when flipped.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, PROGRESS_PROPERTY,
                flipped ? 1 : 0, flipped ? 0 : 1);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flipped = !flipped;
            }
        });
        return animator;
    }

    @Override
    public void draw(Canvas canvas) {
        // The paths are reused fields; rewind clears the previous frame's geometry before new
        // segments are added.
        topPath.rewind();
        bottomPath.rewind();

        float arrowSize = interpolate(inset, 0, progress);
        float rotated = interpolate(gap, barHeight / 2, progress);
        float splitStart = interpolate(0, rotated, progress);
        // Along the baseline, the first shape spans 0 to rotated, then comes a gap of arrowSize,
        // then the second shape spans middle to fullLength. For example, rotated 4.8 and arrowSize
        // 6 give middle 10.8 and fullLength 15.6.
        float fullLength = rotated * 2 + arrowSize;
        float middle = arrowSize + rotated;
        float splitEnd = interpolate(fullLength, middle, progress);

        // first shape
        topPath.moveTo(0f, 0);
        topPath.lineTo(splitStart, -barHeight);
        topPath.lineTo(rotated, -barHeight);
        topPath.lineTo(rotated, 0);
        topPath.close();

        // second shape
        bottomPath.moveTo(middle, 0);
        bottomPath.lineTo(middle, -barHeight);
        bottomPath.lineTo(splitEnd, -barHeight);
        bottomPath.lineTo(fullLength, 0);
        bottomPath.close();

        // draw both shapes
        canvas.save();
        canvas.translate(interpolate(0f, barHeight / 8, progress), 0);
        boolean reversed = flipped;
        // When flipped, progress runs back from 1 to 0, so it is mirrored to keep arrowProgress
        // rising from 0 to 1, and the base angle shifts by 90 degrees.
        float arrowProgress = reversed ? 1 - progress : progress;
        float canvasRotation = reversed ? 90 : 0;
        canvas.rotate(interpolate(
                canvasRotation, canvasRotation + 90, arrowProgress),
                width / 2f, height / 2f);
        // Centers the shapes on the rotation pivot: half of fullLength to the left, with the
        // baseline barHeight/2 below the center.
        canvas.translate(width / 2f - fullLength / 2, height / 2f + barHeight / 2);
        canvas.drawPath(topPath, paint);
        canvas.drawPath(bottomPath, paint);
        // Restores the canvas so these translations and rotation do not affect later drawing.
        canvas.restore();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        height = this.bounds.height();
        width = this.bounds.width();
        // For 48 by 48 bounds this gives gap 4.8, barHeight 21.6 and inset 6.
        this.gap = width / 10f;
        barHeight = height * 0.45f;
        inset = width / 8f;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
