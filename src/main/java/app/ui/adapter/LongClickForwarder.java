package app.ui.adapter;

import android.view.View;

/**
 * Click listener that turns a click into a long click on the view holder's
 * item view.
 */
public class LongClickForwarder implements View.OnClickListener {
    public final AlbumCursorAdapter.AlbumViewHolder holder;

    /**
     * The adapter argument is not stored. Only the holder is kept.
     */
    public LongClickForwarder(AlbumCursorAdapter albumCursorAdapter, AlbumCursorAdapter.AlbumViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.itemView.performLongClick();
    }
}
