/*
 * Works out the on-screen size of a video view from the decoded frame size, sample aspect ratio,
 * rotation and resize mode, much like a View's onMeasure. Callers set the public fields and then
 * call measure with the parent's MeasureSpecs. The result is left in measuredWidth and
 * measuredHeight; nothing is returned.
 */
package app.permission.dialog;

import android.view.View;

import java.lang.ref.WeakReference;

public final class VideoSizeMeasurer {

    /**
     * Frame size in pixels; zero or negative in either value skips all aspect logic and keeps
     * View.getDefaultSize results.
     */
    public int videoWidth, videoHeight;
    /**
     * Sample aspect ratio as numerator and denominator; it applies only when both are positive,
     * and only in the fit modes that use the frame's own aspect ratio.
     */
    public int sarNum, sarDen;
    /**
     * Rotation in degrees; only 90 and 270 change anything, by swapping the specs and the forced
     * 4:3 and 16:9 ratios.
     */
    public int rotation;
    public int measuredWidth, measuredHeight;

    /**
     * 0 fits inside, keeping aspect. 1 fills and crops. 3 passes the specs through. 4 and 5 force
     * 16:9 and 4:3. Any other value fits inside without growing past the frame size.
     */
    public int resizeMode = 0;

    public VideoSizeMeasurer(View viewHolder) {
        new WeakReference<>(viewHolder);
    }

    public void measure(int widthSpec, int heightSpec) {
        int parentWidth = widthSpec;

        // For a sideways frame the width and height specs trade places, so the measured size also
        // comes out in swapped orientation.
        if (rotation == 90 || rotation == 270) {
            widthSpec = heightSpec;
            heightSpec = parentWidth;
        }

        // These defaults stand when the frame size is unknown; they are overwritten in every other
        // branch.
        int width = View.getDefaultSize(videoWidth, widthSpec);
        int height = View.getDefaultSize(videoHeight, heightSpec);
        // mode 3 keeps the raw measure specs
        if (resizeMode == 3) {
            width = widthSpec;
            height = heightSpec;
        }  else if (videoWidth > 0 && videoHeight > 0) {

            int widthSpecMode = View.MeasureSpec.getMode(widthSpec);
            widthSpec = View.MeasureSpec.getSize(widthSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightSpec);
            heightSpec = View.MeasureSpec.getSize(heightSpec);
            // Both AT_MOST is the usual case for the resize modes; the other branches ignore
            // resizeMode and only keep the frame's own ratio.
            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                // A height size of 0 gives an infinite spec ratio rather than an exception.
                // shouldBeWider is then false, and the fit branch yields height 0 and width 0.
                float specAspectRatio = (float) widthSpec / heightSpec;
                float displayAspectRatio = 0;
                switch (resizeMode) {
                    case 5: // 4:3
                        if (rotation == 90 || rotation == 270) {
                            displayAspectRatio = 3.0f / 4;
                        } else {
                            displayAspectRatio = 4.0f / 3;
                        }
                        break;
                    case 4: // 16:9
                        if (rotation == 90 || rotation == 270) {
                            displayAspectRatio = 9.0f / 16;
                        } else {
                            displayAspectRatio = 16.0f / 9;
                        }
                        break;
                    default:
                        // A 720x576 frame with a sample ratio of 16:15 gives 1.25 × 16 / 15 ≈
                        // 1.333.
                        displayAspectRatio = (float) videoWidth / videoHeight;
                        if (sarNum > 0 && sarDen > 0) {
                            displayAspectRatio = displayAspectRatio * sarNum / sarDen;
                        }
                        break;
                }
                // Bounds 1080x1920 give a spec ratio of 0.5625. A 16:9 frame (1.778) should be
                // wider, so mode 0 gives width 1080 and height (int)(1080 / 1.778) = 607.
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                switch (resizeMode) {
                    case 0:
                    case 4:
                    case 5:
                        if (shouldBeWider) {
                            width = widthSpec;
                            height = (int) (width / displayAspectRatio);
                        } else {
                            height = heightSpec;
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                    case 1: // fill the area, cropping the overflow
                        if (shouldBeWider) {
                            height = heightSpec;
                            width = (int) (height * displayAspectRatio);
                        } else {
                            width = widthSpec;
                            height = (int) (width / displayAspectRatio);
                        }
                        break;
                    default:
                        // A 640x360 frame in 1080x1920 bounds gives width min(640, 1080) = 640 and
                        // height 360, so the video is never scaled up.
                        if (shouldBeWider) {
                            width = Math.min(videoWidth, widthSpec);
                            height = (int) (width / displayAspectRatio);
                        } else {
                            height = Math.min(videoHeight, heightSpec);
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                }

            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {

                width = widthSpec;
                height = heightSpec;

                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                width = widthSpec;
                height = width * videoHeight / videoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpec) {
                    height = heightSpec;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {

                height = heightSpec;
                width = height * videoWidth / videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpec) {
                    width = widthSpec;
                }
            } else {

                width = videoWidth;
                height = videoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpec) {
                    height = heightSpec;
                    width = height * videoWidth / videoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpec) {
                    width = widthSpec;
                    height = width * videoHeight / videoWidth;
                }
            }
        }

        measuredWidth = width;
        measuredHeight = height;
    }
}
