/*
 * On a click it finds the composer at the holder's current position in the fragment's list and
 * fetches that composer's song ids from MusicUtils. When ids come back, it shows six labelled
 * options at the row's menu icon. SongMenuClickListener then acts on the fragment and those song
 * ids. Nothing happens when the adapter has no listener, the fragment's list is null or no ids are
 * returned.
 */
package app.ui.adapter;

import android.view.View;

import com.pelnotra.player.mp3player.white.R;

import java.util.ArrayList;

import app.albums.ui.ComposerListFragment;
import app.albums.ui.SongMenuClickListener;
import app.mediautil.MusicUtils;
import audio.PopupMenuHelper;
import app.model.ComposerItem;

/**
 * Opens the popup for a ComposerAdapter row (one composer).
 */
public class ComposerMenuClickListener implements View.OnClickListener {
    public final ComposerAdapter adapter;
    public final ComposerAdapter.ComposerViewHolder holder;

    public ComposerMenuClickListener(ComposerAdapter adapter, ComposerAdapter.ComposerViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ComposerAdapter.OnComposerClickListener listener = adapter.listener;
        if(listener != null) {
            // This is used as an index into fragment.composers, so it must be valid for that list.
            // The -1 of a holder that is not bound would make get throw.
            int pos = holder.getAdapterPosition();
            View menu= holder.itemView;
            // adapter.listener must be a ComposerListFragment, or this cast throws.
            ComposerListFragment fragment = (ComposerListFragment) listener;
            // The composer is read from the fragment's list, not from adapter.items, so both lists
            // must keep the same order.
            ArrayList<ComposerItem> composers = fragment.composers;
            if (composers != null) {
                String name = composers.get(pos).name;
                // The name is passed as a one-element array. String.valueOf turns a null name into
                // the text null rather than passing null.
                long[] songs = MusicUtils.getSongIdsByYearOrComposer(fragment.getLifecycleActivity(), new String[]{String.valueOf(name)}, 96);
                if (songs != null) {
                    String[] options = {fragment.getLifecycleActivity().getResources().getString(R.string.play),
                            fragment.getLifecycleActivity().getResources().getString(R.string.playnext),
                            fragment.getLifecycleActivity().getResources().getString(R.string.addtoqueue),
                            fragment.getLifecycleActivity().getResources().getString(R.string.addtoplaylist),
                            fragment.getLifecycleActivity().getResources().getString(R.string.send),
                            fragment.getLifecycleActivity().getResources().getString(R.string.delete)};
                    PopupMenuHelper popup = new PopupMenuHelper(fragment.getLifecycleActivity(),
                            menu.findViewById(R.id.img_menu), options);
                    // The popup callback gets the fragment and the composer's song ids, not the
                    // name or the position.
                    popup.listener = new SongMenuClickListener(fragment, songs);
                    popup.show();
                }
            }
        }
    }
}
