// Stand-in for the colour picker library the app was made with (not served): a small working
// picker. A dialog of colour squares in rows of "columns", titled "title_id", with the selected
// colour marked; a tap reports the colour to the listener and closes the dialog.
package com.android.colorpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    private static final int SIZE_LARGE = 1;

    private int[] colors = new int[0];
    private int selectedColor;
    private ColorPickerSwatch.OnColorSelectedListener listener;

    public ColorPickerDialog() {
    }

    public void setColors(int[] colors, int selectedColor) {
        this.colors = colors;
        this.selectedColor = selectedColor;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onColorSelected(int color) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
        selectedColor = color;
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        float density = getResources().getDisplayMetrics().density;
        int side = (int) ((args.getInt("size", SIZE_LARGE) == SIZE_LARGE ? 64 : 48) * density);
        int margin = (int) (4 * density);

        GridLayout palette = new GridLayout(requireContext());
        palette.setColumnCount(Math.max(1, args.getInt("columns", 4)));
        palette.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        for (int color : colors) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(margin, margin, margin, margin);
            palette.addView(new ColorPickerSwatch(requireContext(), color, color == selectedColor, this), params);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(palette);
        if (args.getInt("title_id", 0) != 0) {
            builder.setTitle(args.getInt("title_id"));
        }
        return builder.create();
    }
}
