package app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Small helpers shared by the adapters and pages.
 */
public final class CompatUtils {

    private CompatUtils() {
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attach);
    }

    /**
     * Adds value to the list and returns i + step: the increment of a "select all" loop.
     */
    public static int addAndAdvance(int i, ArrayList<Integer> list, int value, int step) {
        list.add(value);
        return i + step;
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder concatBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static String concatInt(String s, int n) {
        return s + n;
    }

    /**
     * (a - b) * t + c; called as lerp(end, start, progress, start).
     */
    public static float lerp(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }
}
