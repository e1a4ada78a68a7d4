/*
 * Looks up SharedPreferences.Editor.apply by reflection once, when the class loads; applyMethod is
 * null if the lookup fails.
 */
package audio;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class ApplyMethodHolder {
    public static final Method applyMethod;

    static {
        Method method;
        try {
            method = SharedPreferences.Editor.class.getMethod("apply");
        } catch (final NoSuchMethodException ignored) {
            method = null;
        }
        applyMethod = method;
    }
}
