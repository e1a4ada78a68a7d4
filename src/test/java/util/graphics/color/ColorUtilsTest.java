/*
 * Checks that darken multiplies each RGB channel by one minus the fraction with alpha untouched,
 * and that adjustAlpha replaces only alpha.
 */
package util.graphics.color;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void darkenScalesEachChannelAndKeepsAlpha() {
        // With fraction 0.2: 0x80 × 0.8 ≈ 102 = 0x66, and 0x40 × 0.8 ≈ 51 = 0x33.
        assertEquals(0x80663366, ColorUtils.darken(0x80804080, 0.2));
        assertEquals(0xFFFFFFFF, ColorUtils.darken(0xFFFFFFFF, 0.0));
    }

    @Test
    public void adjustAlphaKeepsTheColour() {
        assertEquals(0x80123456, ColorUtils.adjustAlpha(0xFF123456, 0.5));
    }
}
