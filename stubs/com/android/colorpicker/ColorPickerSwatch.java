// Stand-in for the colour picker library the app was made with (not served): one colour of the
// picker's palette, a square that reports its colour when tapped.
package com.android.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class ColorPickerSwatch extends TextView {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerSwatch(Context context, final int color, boolean checked,
                             final OnColorSelectedListener listener) {
        super(context);
        GradientDrawable square = new GradientDrawable();
        square.setColor(color);
        if (checked) {
            square.setStroke(4, Color.GRAY);
        }
        setBackground(square);
        setGravity(Gravity.CENTER);
        // The selected colour carries a mark that reads on light and dark colours alike.
        setText(checked ? "\u2713" : "");
        setTextColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onColorSelected(color);
            }
        });
    }
}
