/*
 * Saves editor changes with apply when SharedPreferences.Editor has it, found once by reflection
 * into a static field, and with commit otherwise.
 */
package com.pelnotra.player.mp3player.white;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefComp {

    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            Method m = SharedPreferences.Editor.class.getMethod("apply");
            return m;
        } catch (NoSuchMethodException e) {
        }
        return null;
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
        // Reached when apply is absent or invoking it failed; commit writes synchronously.
        editor.commit();
    }
}
