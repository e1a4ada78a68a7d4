/*
 * Starts a drag of its row as soon as a finger goes down on the handle, by passing the row's
 * holder to the adapter's DragStartListener.
 */
package app.video.queue;

import android.view.MotionEvent;
import android.view.View;

public class QueueDragTouchListener implements View.OnTouchListener {
    public final QueueAdapter adapter;
    public final QueueAdapter.QueueViewHolder holder;
    public QueueDragTouchListener(QueueAdapter adapter, QueueAdapter.QueueViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            adapter.callback.onStartDrag(holder);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
