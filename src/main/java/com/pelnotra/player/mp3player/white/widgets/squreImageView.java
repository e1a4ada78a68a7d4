/*
 * An ImageView that measures normally, then forces its height to its measured width, so it is
 * always square and sized by the width it was given.
 */
package com.pelnotra.player.mp3player.white.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class squreImageView extends ImageView {
    public squreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public squreImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

    }
}
