package util.graphics.color;

import android.graphics.Color;

/**
 * Colour arithmetic for tints derived from the theme colours.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Scales each RGB channel by (1 - amount); alpha is kept. darken(c, 0.2) is the status-bar
     * tint made from a primary colour.
     */
    public static int darken(int color, double amount) {
        double f = 1.0 - amount;
        return Color.argb(Color.alpha(color),
                (int) Math.round(Color.red(color) * f),
                (int) Math.round(Color.green(color) * f),
                (int) Math.round(Color.blue(color) * f));
    }

    /**
     * Scales the alpha by factor; RGB is kept.
     */
    public static int adjustAlpha(int color, double factor) {
        int alpha = (int) Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
