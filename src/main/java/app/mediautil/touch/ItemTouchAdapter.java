package app.mediautil.touch;

/**
 * An adapter whose rows can be reordered by dragging.
 */
public interface ItemTouchAdapter {
    /** A dragged row passes over another: move it from one position to the next. */
    void onItemMove(int from, int to);

    /** The drag ended: the row that started at from now rests at to. */
    void onItemDrop(int from, int to);

    void onItemDismiss(int position);
}
