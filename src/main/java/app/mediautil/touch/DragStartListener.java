package app.mediautil.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row's drag handle is pressed, so the owner can start the drag on its ItemTouchHelper.
 */
public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
