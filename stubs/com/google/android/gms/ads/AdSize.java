// Stand-in for the Google Mobile Ads SDK, which is not available here: loads no ad.
package com.google.android.gms.ads;

/**
 * A banner size in dp. FULL_WIDTH (-1) and AUTO_HEIGHT (-2) are the SDK's markers for "as wide as
 * the screen" and "as high as the screen size suggests".
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
