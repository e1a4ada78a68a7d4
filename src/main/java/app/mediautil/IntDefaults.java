/*
 * Holds one shared int constant whose value is zero.
 */
package app.mediautil;

public final class IntDefaults {
    public static final int defaultValue = 0;
}
