/*
 * Opens the overflow menu of an album row: it finds the album id at the holder's current adapter
 * position through the AlbumFragment that acts as the adapter's click listener. It then loads that
 * album's song ids and shows a six-entry popup whose choices SongActionListener carries out on
 * those ids. No menu appears when there is no click listener, no album id or no song ids.
 */
package app.ui.adapter;

import android.view.View;

import app.albums.ui.AlbumFragment;
import app.albums.ui.SongActionListener;
import app.mediautil.MusicUtils;
import audio.PopupMenuHelper;

import com.pelnotra.player.mp3player.white.R;

public class SongMenuClickListener implements View.OnClickListener {
    public final AlbumAdapter2 songAdapter;
    public final AlbumAdapter2.AlbumViewHolder holder;
    
    public SongMenuClickListener(AlbumAdapter2 adapter, AlbumAdapter2.AlbumViewHolder holder) {
        this.songAdapter = adapter;
        this.holder = holder;
    }
    
    @Override
    public void onClick(View v) {
        // The click listener is cast to AlbumFragment below, so only that type may be set.
        if (this.songAdapter.clickListener != null) {

            AlbumAdapter2.AlbumViewHolder albumViewHolder = this.holder;
            View itemView = albumViewHolder.itemView;
            // Read at click time, not when this listener was made, so it follows rows that moved
            // after binding.
            int adapterPosition = this.holder.getAdapterPosition();
            AlbumFragment fragment = (AlbumFragment)this.songAdapter.clickListener;
            String id = fragment.adapter.getAlbumIdAt(adapterPosition);
            
            if(id!=null) {
                long[] songIDs = MusicUtils.getAlbumSongIds(fragment.getLifecycleActivity(), id);
                
                if(songIDs==null)
                    return;
                
                String[] mItems;
                mItems = new String[]{
                            fragment.getLifecycleActivity().getResources().getString(R.string.play), // 0
                            fragment.getLifecycleActivity().getResources().getString(R.string.playnext), // 1
                            fragment.getLifecycleActivity().getResources().getString(R.string.addtoqueue), // 2
                            fragment.getLifecycleActivity().getResources().getString(R.string.addtoplaylist), // 3
                            fragment.getLifecycleActivity().getResources().getString(R.string.send), // 4
                            fragment.getLifecycleActivity().getResources().getString(R.string.delete) // 5
                };
                    
                // The popup is anchored to the menu icon found in the row's itemView, not to the
                // clicked view v.
                PopupMenuHelper menuHelper = new PopupMenuHelper(fragment.getLifecycleActivity(), itemView.findViewById(R.id.img_menu), mItems);
                menuHelper.listener = new SongActionListener(fragment, songIDs);
                menuHelper.show();
            }
            
            
        }
    }
}
