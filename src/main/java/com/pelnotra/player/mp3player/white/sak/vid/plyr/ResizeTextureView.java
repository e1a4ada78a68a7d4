/*
 * Measures a TextureView so it keeps the aspect ratio of videoSize inside the space its parent
 * offers. onMeasure reads the current rotation and the video size, and setRotation forces a new
 * layout when the angle changes so the box is recomputed. Until videoSize has two positive sides,
 * the view falls back to default measuring.
 */
package com.pelnotra.player.mp3player.white.sak.vid.plyr;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class ResizeTextureView extends TextureView
{

	/**
	 * Holds width in x and height in y. It starts at zero, and a requestLayout is needed after
	 * changing it because nothing here triggers one.
	 */
	public Point videoSize = new Point(0,0);

	public ResizeTextureView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = widthMeasureSpec;
        int heightSpec = heightMeasureSpec;
        int rotation = (int) this.getRotation();
        int videoWidth = this.videoSize.x;
        int videoHeight = this.videoSize.y;
        // For a quarter turn, the parent's width limit applies to the video's height and the
        // reverse, so the specs are swapped before fitting.
        if (rotation == 90 || rotation == 270) {
            widthSpec = heightMeasureSpec;
            heightSpec = widthMeasureSpec;
        }
        int width = getDefaultSize(videoWidth, widthSpec);
        int height = getDefaultSize(videoHeight, heightSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthMode = View.MeasureSpec.getMode(widthSpec);
            width = View.MeasureSpec.getSize(widthSpec);
            int heightMode = View.MeasureSpec.getMode(heightSpec);
            int heightSize = View.MeasureSpec.getSize(heightSpec);
            // 1073741824 is the MeasureSpec exact mode and Integer.MIN_VALUE is the at-most mode.
            // With both sides exact, the cross products pick which side to shrink. A 1080x1920 box
            // and a 1920x1080 video give 3686400 against 1166400, so height becomes 1080*1080/1920
            // = 1080 and width stays 1080.
            if (widthMode == 1073741824 && heightMode == 1073741824) {
                if (videoWidth * heightSize < width * videoHeight) {
                    width = (videoWidth * heightSize) / videoHeight;
                    height = heightSize;
                } else if (videoWidth * heightSize <= width * videoHeight) {
                    height = heightSize;
                } else {
                    height = (width * videoHeight) / videoWidth;
                }
            } else if (widthMode != 1073741824) {
                int scaledWidth;
                if (heightMode == 1073741824) {
                    scaledWidth = (heightSize * videoWidth) / videoHeight;
                    if (widthMode == Integer.MIN_VALUE && scaledWidth > width) {
                        height = (videoHeight * width) / videoWidth;
                    } else {
                        width = scaledWidth;
                        height = heightSize;
                    }
                } else {
                    if (heightMode == Integer.MIN_VALUE && videoHeight > heightSize) {
                        scaledWidth = (heightSize * videoWidth) / videoHeight;
                    } else {
                        heightSize = videoHeight;
                        scaledWidth = videoWidth;
                    }
                    if (widthMode == Integer.MIN_VALUE && scaledWidth > width) {
                        height = (videoHeight * width) / videoWidth;
                    } else {
                        width = scaledWidth;
                        height = heightSize;
                    }
                }
            } else {
                // Only width is exact, so height follows the ratio and is capped by an at-most
                // height, with width shrunk to match.
                height = (width * videoHeight) / videoWidth;
                if (heightMode == Integer.MIN_VALUE && height > heightSize) {
                    width = (videoWidth * heightSize) / videoHeight;
                    height = heightSize;
                }
            }
        }
        this.setMeasuredDimension(width, height);
    }


	@Override
    public void setRotation(float rotation) {
        // Skips equal angles so that no needless layout pass is requested.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }
}
