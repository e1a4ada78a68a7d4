/*
 * Builds top-left overlay window parameters and drags such a window with the finger: touch-down
 * records the raw pointer position and the window's x and y, and each move adds the pointer's
 * travel to them and updates the layout.
 */
package com.pelnotra.player.mp3player.white.servce;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The floating players' overlay window: its layout parameters at the top left, and a touch
 * listener that moves the window with the finger.
 */
public class OverlayWindow implements View.OnTouchListener {
    public final WindowManager windowManager;
    public final View window;
    public final WindowManager.LayoutParams params;
    public float downX, downY;
    public int startX, startY;

    public OverlayWindow(WindowManager windowManager, View window, WindowManager.LayoutParams params) {
        this.windowManager = windowManager;
        this.window = window;
        this.params = params;
    }

    public static WindowManager.LayoutParams params(int width, int height) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to what is behind the overlay;
        // TYPE_APPLICATION_OVERLAY is required from API 26, TYPE_PHONE before.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP | START gravity, x and y are offsets from the top-left corner, which the drag
        // arithmetic relies on.
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getRawX();
            downY = e.getRawY();
            startX = params.x;
            startY = params.y;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: pressed at raw (100, 200) with the window at (50, 50), a move to (130, 260)
            // places it at (80, 110).
            params.x = startX + (int) (e.getRawX() - downX);
            params.y = startY + (int) (e.getRawY() - downY);
            windowManager.updateViewLayout(window, params);
        }
        // Consuming the down event is what lets the following move events reach this listener.
        return true;
    }
}
