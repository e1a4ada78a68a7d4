/*
 * Builds the dialog's view in code: a title, a large display, and a three-column keypad whose
 * buttons all route through onKey. The typed digits live in one string, which is seeded from
 * getDefaultValue. Every change to it goes through updateDisplay, which re-splits it into the
 * public hours and minutes strings. Subclasses read hours and minutes in applyTimer when OK is
 * pressed, and set maxDigits after the view is built.
 */
package app.subtitle.download;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Digit-entry dialog for a duration in hours and minutes. Typed digits shift in from the right, as
 * on a kitchen timer: typing 1, 3, 0 gives 1 h 30 min. OK hands the result to applyTimer.
 */
public abstract class TimerDialogBase extends DialogFragment {

    /** Digits typed so far for each part; "" means nothing typed. */
    public String hours = "";
    /**
     * Holds at most the last two digits. Both fields are recomputed from digits on each update, so
     * writing them directly is overwritten by the next key.
     */
    public String minutes = "";
    /** How many digits may be typed in all; subclasses set it after super.onCreateView. */
    public int maxDigits = 4;

    /**
     * Never starts with 0, because a 0 typed on an empty entry is refused.
     */
    private String digits = "";
    private TextView display;

    public abstract void applyTimer();

    public abstract int getDefaultValue();

    public abstract int getTitleRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For example, a default of 130 seeds "130", shown as 1h 30m. The seed is not checked
        // against maxDigits.
        if (getDefaultValue() > 0) {
            digits = String.valueOf(getDefaultValue());
        }
        float dp = getResources().getDisplayMetrics().density;
        // Converts 16 dp to pixels; at density 2 this gives 32 px.
        int pad = (int) (16 * dp);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getActivity());
        title.setText(getTitleRes());
        title.setTextSize(18);
        root.addView(title);

        display = new TextView(getActivity());
        display.setTextSize(36);
        display.setGravity(Gravity.CENTER);
        display.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(display);

        GridLayout keypad = new GridLayout(getActivity());
        keypad.setColumnCount(3);
        // Twelve keys fill four rows of three, with backspace left of 0 and OK on the right.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u232B", "0", "OK"};
        for (final String key : keys) {
            Button button = new Button(getActivity());
            button.setText(key);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(key);
                }
            });
            // Column weight 1 with width 0 splits each row's width equally among its three
            // buttons.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;
            keypad.addView(button, lp);
        }
        root.addView(keypad, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fills the display once, now that it exists, before any key is pressed.
        updateDisplay();
        return root;
    }

    private void onKey(String key) {
        if (key.equals("OK")) {
            // Returns without touching digits; dismissing is left to applyTimer.
            applyTimer();
            return;
        }
        if (key.equals("\u232B")) {
            if (digits.length() > 0) {
                digits = digits.substring(0, digits.length() - 1);
            }
        } else if (digits.length() < maxDigits && !(digits.isEmpty() && key.equals("0"))) {
            digits += key;
        }
        updateDisplay();
    }

    /** The last two digits are the minutes, the rest the hours. */
    private void updateDisplay() {
        // For "130", split is 1, giving hours "1" and minutes "30". For "5", split is 0, giving
        // hours "" and minutes "5", shown as "0h 05m". An empty entry shows "0h 00m".
        int split = Math.max(0, digits.length() - 2);
        hours = digits.substring(0, split);
        minutes = digits.substring(split);
        if (display != null) {
            display.setText((hours.isEmpty() ? "0" : hours) + "h "
                    + (minutes.length() < 2 ? "0" : "") + (minutes.isEmpty() ? "0" : minutes) + "m");
        }
    }
}
