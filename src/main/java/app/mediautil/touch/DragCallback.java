/*
 * Lets rows move only up or down and reports each drag to the ItemTouchAdapter in two ways:
 * onItemMove every time the row passes over another, then onItemDrop once with the start and final
 * positions. dragFrom and dragTo carry those positions from one callback to the next, and -1 in
 * both means no drag is under way.
 */
package app.mediautil.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical drag of rows, handed to an ItemTouchAdapter. Drags start from the rows' handles
 * (ItemTouchHelper.startDrag), not from a long press, which selects rows.
 */
public class DragCallback extends ItemTouchHelper.Callback {
    public final ItemTouchAdapter adapter;
    public int dragFrom = -1;
    public int dragTo = -1;

    public DragCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe directions are 0, so rows can't be swiped away by gesture.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Updated on every move, so when the drag ends dragTo holds the last target position.
        dragTo = target.getAdapterPosition();
        adapter.onItemMove(source.getAdapterPosition(), dragTo);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragFrom = viewHolder.getAdapterPosition();
            // Starting dragTo at dragFrom means a drop without any move reports from == to.
            dragTo = dragFrom;
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Only a drag whose start was recorded is reported; both positions then reset for the next
        // gesture.
        if (dragFrom != -1) {
            adapter.onItemDrop(dragFrom, dragTo);
        }
        dragFrom = -1;
        dragTo = -1;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
