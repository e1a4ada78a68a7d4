/*
 * Touch listener on a LibraryOrderAdapter row that starts dragging its holder through the
 * adapter's moveListener when a finger goes down, action code 0 being ACTION_DOWN. Returning false
 * leaves the event unconsumed, so other handlers still receive it.
 */
package app.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

public class TouchDownListener implements View.OnTouchListener {
    public final LibraryOrderAdapter parent;
    public final LibraryOrderAdapter.OrderViewHolder holder;

    public TouchDownListener(LibraryOrderAdapter libraryOrderAdapter, LibraryOrderAdapter.OrderViewHolder viewHolder) {
        this.parent = libraryOrderAdapter;
        this.holder = viewHolder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (MotionEventCompat.getActionMasked(motionEvent) == 0)
            parent.moveListener.onStartDrag(holder);
        return false;
    }
}
