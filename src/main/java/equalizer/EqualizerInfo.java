/*
 * Copies an Equalizer's band level range into an int array and reads its band and preset counts.
 * If the queries throw, the defaults of 5 bands and 10 presets remain.
 */
package equalizer;

import android.media.audiofx.Equalizer;

public class EqualizerInfo {
    public int numberOfBands = 5;
    public int numberOfPresets = 10;
    public int[] bandLevelRange;

    public EqualizerInfo(Equalizer equalizer) {
        try {
            // Android reports this range as the minimum and maximum band level, in that order; if
            // the call throws, bandLevelRange stays null.
            short[] origRange = equalizer.getBandLevelRange();
            bandLevelRange = new int[origRange.length];

            for (int i = 0; i < origRange.length; i++) {
                bandLevelRange[i] = origRange[i];
            }
            numberOfBands = equalizer.getNumberOfBands();

            numberOfPresets = equalizer.getNumberOfPresets();

            int minEQLevel = bandLevelRange[0];
            int maxEQLevel = bandLevelRange[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
