/*
 * Opens the popup menu for one artist row. On a click it turns the holder's current position into
 * an artist id through the fragment's adapter and loads that artist's song ids. It then shows six
 * labelled options anchored at the row's menu icon, and ArtistMenuCallback handles the choice for
 * those songs. Nothing happens when the adapter has no listener, the id is null or no song ids
 * come back.
 */
package app.ui.adapter;

import android.view.View;

import com.pelnotra.player.mp3player.white.R;

import app.albums.ui.ArtistFragment;
import app.albums.ui.ArtistMenuCallback;
import app.mediautil.MusicUtils;
import audio.PopupMenuHelper;

public class ArtistMenuListener implements View.OnClickListener {
    public final ArtistAdapter adapter;
    public final ArtistAdapter.ArtistViewHolder holder;

    public ArtistMenuListener(ArtistAdapter adapter, ArtistAdapter.ArtistViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ArtistAdapter.OnArtistClickListener listener = adapter.listener;
        if(listener != null) {
            // The position is read at click time, so it follows moves. For a holder that is not
            // bound it is -1, which makes getArtistIdAt return null.
            int pos = holder.getAdapterPosition();
            View menu= holder.itemView;
            // adapter.listener must be an ArtistFragment, or this cast throws.
            ArtistFragment fragment = (ArtistFragment) listener;
            // The id is read through the fragment's adapter field, not through the adapter this
            // listener holds.
            String artistId = fragment.adapter.getArtistIdAt(pos);
            if (artistId != null) {
                long[] songs = MusicUtils.getArtistSongIds(fragment.getLifecycleActivity(), artistId);
                if (songs != null) {
                    String[] options = {fragment.getLifecycleActivity().getResources().getString(R.string.play),
                            fragment.getLifecycleActivity().getResources().getString(R.string.playnext),
                            fragment.getLifecycleActivity().getResources().getString(R.string.addtoqueue),
                            fragment.getLifecycleActivity().getResources().getString(R.string.addtoplaylist),
                            fragment.getLifecycleActivity().getResources().getString(R.string.send),
                            fragment.getLifecycleActivity().getResources().getString(R.string.delete)};
                    PopupMenuHelper popup = new PopupMenuHelper(fragment.getLifecycleActivity(),
                            menu.findViewById(R.id.img_menu), options);
                    // The callback gets the fragment and the song id array, not the position.
                    popup.listener = new ArtistMenuCallback(fragment, songs);
                    popup.show();
                }
            }
        }
    }
}
