/*
 * Forwards a menu-button click to the adapter's OnSongClickListener, along with the row view and
 * the adapter position at click time. That position is RecyclerView.NO_POSITION (-1) if the holder
 * no longer maps to an item. If the adapter has no listener, nothing happens.
 */
package app.ui.adapter;

import android.view.View;

public class SongClickListener implements View.OnClickListener {
    public final SongAdapter adapter;
    public final SongAdapter.SongViewHolder holder;

    public SongClickListener(SongAdapter adapter, SongAdapter.SongViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        SongAdapter.OnSongClickListener listener = adapter.listener;
        if(listener != null) {
            listener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }
}
