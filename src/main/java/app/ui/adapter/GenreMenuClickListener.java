/*
 * Handles a tap on a genre row's menu icon. It looks up the row's genre in the fragment's item
 * list and fetches that genre's song ids through MusicUtils. When both a name and an id array are
 * present, it shows a six-entry popup (play, play next, add to queue, add to playlist, send,
 * delete). The chosen entry is handled by the TrackMenuClickListener imported from app.albums.ui,
 * built with the fragment and the genre id.
 */
package app.ui.adapter;

import android.view.View;

import com.pelnotra.player.mp3player.white.R;

import app.mediautil.MusicUtils;
import app.albums.ui.GenreFragment;
import app.albums.ui.TrackMenuClickListener;
import audio.PopupMenuHelper;

/**
 * Opens the action popup for one genre row. The adapter's listener must be an GenreFragment, or
 * the cast below throws.
 */
public class GenreMenuClickListener implements View.OnClickListener {

    public final GenreAdapter2 adapter;
    public final GenreAdapter2.GenreViewHolder viewHolder;

    public GenreMenuClickListener(GenreAdapter2 adapter2, GenreAdapter2.GenreViewHolder viewHolder) {
        this.adapter = adapter2;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        GenreAdapter2.GenreActionListener listener = adapter.listener;
        if (listener != null) {
            View view = viewHolder.itemView;
            // Read at tap time, so it reflects moves made since the bind; it indexes
            // fragment.items, so that list must line up with the adapter's rows.
            int pos = viewHolder.getAdapterPosition();

            final GenreFragment fragment = (GenreFragment) listener;

            final long id = fragment.items.get(pos).id;
            final String title = fragment.items.get(pos).name;

            long[] mSelectedTrackIds = MusicUtils.getGenreSongIds(fragment.getLifecycleActivity(), id);

            // A null id array means no popup at all, while an empty array still shows one.
            if (title != null && mSelectedTrackIds != null) {

                String[] arrayOfString = new String[] {
                        fragment.getLifecycleActivity().getResources().getString(R.string.play),
                        fragment.getLifecycleActivity().getResources().getString(R.string.playnext),
                        fragment.getLifecycleActivity().getResources().getString(R.string.addtoqueue),
                        fragment.getLifecycleActivity().getResources()
                                .getString(R.string.addtoplaylist),
                        fragment.getLifecycleActivity().getResources().getString(R.string.send),
                        fragment.getLifecycleActivity().getResources().getString(R.string.delete)
                };

                // Anchored to the row's own menu icon, which is found again from the item view.
                PopupMenuHelper popupMenu = new PopupMenuHelper(fragment.getLifecycleActivity(),
                        view.findViewById(R.id.img_menu), arrayOfString);
                popupMenu.listener = new TrackMenuClickListener(fragment, id);
                popupMenu.show();
            }
        }
    }
}
