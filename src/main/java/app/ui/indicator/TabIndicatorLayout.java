/*
 * Draws a colored bar along the bottom edge under the selected child, sliding it and blending its
 * color toward the next child while a swipe is in progress. onDraw reads the selected index and a
 * 0 to 1 fraction toward the next tab from public fields. The color comes from the array in the
 * ColorHolder, which starts as a single white entry. The bar is a path with rounded top corners
 * and square bottom corners.
 */
package app.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class TabIndicatorLayout extends LinearLayout {

    /**
     * Bar thickness in pixels, fixed at 3 dp; at density 2 that is 6 px.
     */
    public final int indicatorHeight;
    public final Paint outlinePaint;

    public final Paint indicatorPaint;
    /**
     * Must name an existing child, since getChildAt returns null for other indexes and onDraw
     * would then throw.
     */
    public int selectedPosition;
    public float positionOffset;
    public final ColorHolder colors;

    public TabIndicatorLayout(Context context) {
        super(context, null);
        // LinearLayout skips onDraw by default, so without this the bar never appears.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;
        // Theme foreground color with its alpha replaced by 0x26, about 15 percent opacity.
        final int defaultBackgroundColor = Color.argb(0x26,
                Color.red(themeForegroundColor),
                Color.green(themeForegroundColor),
                Color.blue(themeForegroundColor));

        colors = new ColorHolder();
        colors.colors = new int[]{0xFFFFFFFF};

        indicatorPaint = new Paint();
        indicatorPaint.setColor(defaultBackgroundColor);
        indicatorHeight = (int) (3 * density);

        outlinePaint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final TabIndicatorLayout.ColorHolder colors = this.colors;
        int indicatorLeft;
        int indicatorRight;
        int indicatorColor;
        if (childCount > 0) {
            //Draw indicator
            View selectedTitle = getChildAt(selectedPosition);
            indicatorLeft = selectedTitle.getLeft();
            indicatorRight = selectedTitle.getRight();
            final int[] selectedColors = colors.colors;
            // Colors repeat when there are fewer colors than tabs: with two colors, tab 3 uses
            // colors[1].
            indicatorColor = selectedColors[selectedPosition % selectedColors.length];
            // Blends only mid-swipe and when a next tab exists, so the last tab never reads past
            // the child list.
            if (positionOffset > 0f && selectedPosition < getChildCount() - 1) {
                final int[] nextColors = colors.colors;
                final int nextColor = nextColors[(selectedPosition + 1) % nextColors.length];
                if (indicatorColor != nextColor) {
                    final float inverse = 1f - positionOffset;
                    // Per-channel linear blend: at offset 0.25, a red of 200 blending toward 0
                    // gives 150; Color.rgb makes the result fully opaque.
                    indicatorColor = Color.rgb(
                            (int) (inverse * Color.red(indicatorColor)
                                    + positionOffset * Color.red(nextColor)),
                            (int) (inverse * Color.green(indicatorColor)
                                    + positionOffset * Color.green(nextColor)),
                            (int) (inverse * Color.blue(indicatorColor)
                                    + positionOffset * Color.blue(nextColor))
                    );
                }

                final View nextTitle = getChildAt(selectedPosition + 1);
                // Edges slide linearly toward the next tab: left 0, next left 100 and offset 0.25
                // give 25.
                indicatorLeft = (int) (positionOffset * nextTitle.getLeft()
                        + (1 - positionOffset) * indicatorLeft);
                indicatorRight = (int) (positionOffset * nextTitle.getRight()
                        + (1 - positionOffset) * indicatorRight);
            }

            outlinePaint.setColor(indicatorColor);
            int indicatorTop = height - indicatorHeight;
            // Simplifies to height, so the bar covers the bottom indicatorHeight pixels.
            int indicatorBottom = height - indicatorTop + indicatorTop;
            float ellipseWidth = 5f;
            float ellipseHeight = 5f;
            Path freeform = new Path();
            float widthDelta = (indicatorRight - indicatorLeft);
            float heightDelta = (indicatorBottom - indicatorTop);
            float widthReduction = widthDelta / 2;
            float heightReduction = heightDelta / 2;
            // The 5 px corner radius is clamped to half the bar size so the corners never overlap;
            // a 6 px tall bar gets a 3 px vertical radius.
            if (ellipseWidth > widthReduction) {
                ellipseWidth = widthReduction;
            }
            if (ellipseHeight > heightReduction) {
                ellipseHeight = heightReduction;
            }
            widthDelta = (widthDelta - (2 * ellipseWidth));
            heightDelta = (heightDelta - (2 * ellipseHeight));
            // Starts on the right edge just below the top. The top corners are quadratic curves,
            // while the bottom corners are straight line steps and so stay square.
            freeform.moveTo(indicatorRight, indicatorTop + ellipseHeight);
            freeform.rQuadTo(0, -ellipseHeight, -ellipseWidth, -ellipseHeight);// top-right corner
            freeform.rLineTo(-widthDelta, 0);
            freeform.rQuadTo(-ellipseWidth, 0, -ellipseWidth, ellipseHeight);// top-left corner
            freeform.rLineTo(0, heightDelta);
            freeform.rLineTo(0, ellipseHeight);// bottom-left corner
            freeform.rLineTo(ellipseWidth, 0);
            freeform.rLineTo(widthDelta, 0);
            freeform.rLineTo(ellipseWidth, 0);// bottom-right corner
            freeform.rLineTo(0, -ellipseHeight);
            freeform.rLineTo(0, -heightDelta);
            freeform.close(); //Given close, last lineto can be removed.
            canvas.drawPath(freeform, outlinePaint);
        }

    }

    public static class ColorHolder {
        public int[] colors;
    }

}
