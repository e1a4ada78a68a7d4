/*
 * Backs the list of playlists. It binds each AlbumEntry to a row, tracks multi-selection by
 * position, reorders rows by drag and saves the new order to the database, and runs the
 * per-playlist popup actions. A row's menu button stores that row's position in selectedPosition
 * through PlaylistMenuListener, and onMenuItemClick then acts on the playlist at that position.
 * The store must therefore happen before the menu item is clicked.
 */
package app.ui.album;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CompatUtils;
import app.mediautil.MusicUtils;
import app.mediautil.touch.DragStartListener;
import app.mediautil.touch.ItemTouchAdapter;
import app.playlist.PlaylistUtils;
import app.playlist.entity.AlbumEntry;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.db.AppDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class PlaylistAdapter extends RecyclerView.Adapter implements PopupMenu.OnMenuItemClickListener, ItemTouchAdapter {
    /**
     * Keyed by adapter position. Only selected positions are stored, and absent keys read as
     * false.
     */
    public final SparseBooleanArray selectedItems;
    public int selectedPosition = 0;
    public Context context;
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    public ArrayList<AlbumEntry> songs;
    /**
     * Applied as a color filter to every row's thumbnail in onBindViewHolder.
     */
    public int highlightColor = 15345408;

    public PlaylistAdapter(Context context, DragStartListener dragStartListener) {
        this.context = context;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new PlaylistViewHolder(CompatUtils.inflate(parent, R.layout.row_playlist_n, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PlaylistViewHolder holder = (PlaylistViewHolder) viewHolder;
        if (selectedItems != null) {
            holder.itemView.setSelected(selectedItems.get(i));
        }
        holder.thumb.setColorFilter(highlightColor);

        holder.title.setText(songs.get(i).name);
        int count = songs.get(i).songCount;
        if (count > 0) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(count + " " + context.getResources().getString(R.string.tracks));
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        // The first four rows have no context menu
        holder.menuButton.setVisibility(i < 4 ? View.INVISIBLE : View.VISIBLE);
        // The listener keeps the index i from bind time. A row moved by onItemMove keeps its old
        // index until it is rebound, which onItemDrop forces.
        holder.menuButton.setOnClickListener(new PlaylistMenuListener(this, i));
    }

    @Override
    public void onItemDrop(int i, int i1) {
        // Rebinds every row once a drag ends, so menu listeners and the first-four-rows visibility
        // rule match the rows' new positions. notifyItemMoved alone does not rebind.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int itemPosition) {
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries' sortOrder values in the database and in memory, then swaps
        // them in the list. Example: position 2 holds A with order 5 and position 3 holds B with
        // order 7; afterwards position 2 holds B with order 5 and position 3 holds A with order 7,
        // so the order values at each position stay the same.
        long idFrom = songs.get(fromPosition).id;
        long idTo = songs.get(toPosition).id;
        int i = songs.get(fromPosition).sortOrder;
        int i2 = songs.get(toPosition).sortOrder;

        AppDatabase.getInstance(context).playlistDao().updatePlaylistOrder(idFrom, i2);
        AppDatabase.getInstance(context).playlistDao().updatePlaylistOrder(idTo, i);
        songs.get(fromPosition).sortOrder = i2;
        songs.get(toPosition).sortOrder = i;
        Collections.swap(songs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes the key instead of storing false, so the array holds only selected positions.
     * notifyItemChanged rebinds the row so setSelected reflects the new state.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            // Song ids are looked up before the switch for every action, including delete and
            // rename. Any exception there or in an action is printed and the click is reported as
            // not handled.
            long[] songIds = PlaylistUtils.getSongIdsForPlaylists(context, new long[]{songs.get(selectedPosition).id});
            switch (item.getItemId()) {
                case R.id.action_addtoqueue:
                    MusicUtils.enqueue(context, songIds, 3);
                    return true;

                case R.id.action_delete:
                    PlaylistUtils.deletePlaylist(context, songs.get(selectedPosition).id);
                    return true;

                case R.id.action_play:
                    MusicUtils.playAll(context, songIds, 0);
                    return true;

                case R.id.action_playnext:
                    MusicUtils.enqueue(context, songIds, 2);
                    return true;

                case R.id.action_rename:
                    PlaylistUtils.renamePlaylist(context, songs.get(selectedPosition).id, songs.get(selectedPosition).name);
                    return true;

                case R.id.action_send:
                    MusicUtils.shareSongs(context, songIds, false);
                    return true;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
        // Reached for menu ids not listed above.
        return false;
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public final TextView title, subtitle;
        public final ImageView thumb;
        public final ImageView menuButton;

        public PlaylistViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_title);
            subtitle = (TextView) view.findViewById(R.id.txt_subtitle);
            menuButton = (ImageView) view.findViewById(R.id.img_menu);
            thumb = (ImageView) view.findViewById(R.id.img_thumb);
        }
    }
}
