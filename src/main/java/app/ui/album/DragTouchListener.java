/*
 * Starts a drag for one playlist-detail row: when a finger goes down on the view this is attached
 * to, the row's holder is passed to the adapter's drag listener.
 */
package app.ui.album;

import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener {

    public final PlaylistDetailAdapter.DetailViewHolder holder;
    public final PlaylistDetailAdapter adapter;

    public DragTouchListener(PlaylistDetailAdapter adapter, PlaylistDetailAdapter.DetailViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            adapter.dragListener.onStartDrag(holder);
        }
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }
}
