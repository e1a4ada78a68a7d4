/*
 * Stores one int colour in the preferences and shows it as a swatch beside the preference's title.
 * The value starts as black. When the preference is attached, it is replaced by the persisted int
 * or by the XML default. It is rewritten by onColorSelected when a swatch in the palette dialog is
 * tapped. The dialog field lets that callback close the dialog it came from.
 */
package com.pelnotra.player.mp3player.white.colorpick;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.android.colorpicker.ColorPickerSwatch;
import com.pelnotra.player.mp3player.white.R;

/**
 * A preference holding an int colour. A click opens the palette of R.array.colorsarray in five
 * columns; the picked colour is stored first and the change listener told after, so a listener
 * that reads the preferences (the "thmclr" event) already sees the new colour.
 */
@SuppressWarnings("deprecation")
public class ColorPickerPreference extends Preference implements ColorPickerSwatch.OnColorSelectedListener {

    /**
     * Black until onSetInitialValue runs; it is also the fallback when nothing has been persisted.
     */
    public int value = Color.BLACK;
    public AlertDialog dialog;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a colour, so both colour resources and literal colours work;
        // a missing default gives black.
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // The current value, still black at this point, is used only if the key holds nothing.
            value = getPersistedInt(value);
        } else if (defaultValue != null) {
            // The default is persisted at once, so later getInt reads of this key see it as well.
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The current colour is shown as a small square in the widget frame.
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            // 32 dp as pixels, for example 64 px at density 2.0.
            int side = (int) (32 * getContext().getResources().getDisplayMetrics().density);
            frame.removeAllViews();
            frame.addView(new ColorPickerSwatch(getContext(), value, false, null), new ViewGroup.LayoutParams(side, side));
            frame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        int side = (int) (48 * context.getResources().getDisplayMetrics().density);
        // With side at 96 px (density 2.0), the margin is 8 px and the palette padding 32 px.
        int margin = side / 12;
        GridLayout palette = new GridLayout(context);
        palette.setColumnCount(5);
        palette.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        for (int color : context.getResources().getIntArray(R.array.colorsarray)) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(margin, margin, margin, margin);
            // Only the swatch equal to the current value is drawn checked, and this preference is
            // each swatch's listener.
            palette.addView(new ColorPickerSwatch(context, color, color == value, this), params);
        }
        dialog = new AlertDialog.Builder(context).setTitle(getTitle()).setView(palette).create();
        dialog.show();
    }

    @Override
    public void onColorSelected(int color) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        value = color;
        persistInt(color);
        // notifyChanged rebinds the view, so the widget-frame square shows the new colour.
        notifyChanged();
        OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
        if (listener != null) {
            // The listener's return value is not used; the colour is persisted before the listener
            // is called, whatever it answers.
            listener.onPreferenceChange(this, color);
        }
    }
}
