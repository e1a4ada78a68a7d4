/*
 * Opens the popup for one audiobook row. On a click it takes the holder's current position and
 * reads that book's songId from the fragment's items list. It then shows twelve labelled options
 * at the row's menu icon, and AudiobookMenuCallback receives the fragment and that single song id.
 * Nothing happens when the adapter has no listener or the fragment's list is null.
 */
package app.ui.adapter;

import android.view.View;

import app.albums.ui.AudiobookFragment;
import app.albums.ui.AudiobookMenuCallback;
import audio.PopupMenuHelper;
import app.playlist.entity.AudioBookEntity;

import com.pelnotra.player.mp3player.white.R;

import java.util.ArrayList;

public class AudiobookMenuListener implements View.OnClickListener {
    public final AudiobookAdapter adapter;
    public final AudiobookAdapter.AudiobookViewHolder holder;

    public AudiobookMenuListener(AudiobookAdapter adapter, AudiobookAdapter.AudiobookViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        AudiobookAdapter.OnAudiobookClickListener listener = adapter.listener;
        if(listener != null) {
            // The current adapter position is used as an index into fragment.items, so it must be
            // valid for that list. The -1 of a holder that is not bound would make get throw.
            int pos = holder.getAdapterPosition();
            View menu= holder.itemView;
            // The listener must be an AudiobookFragment, or the cast throws.
            AudiobookFragment fragment = (AudiobookFragment) listener;
            // The book is read from the fragment's list, not from adapter.items, so both lists
            // must keep the same order.
            ArrayList<AudioBookEntity> audiobooks = fragment.items;
            if (audiobooks != null) {
                long songId = audiobooks.get(pos).songId;
                // Labels are looked up through the fragment's own resources. Remove bookmark comes
                // first, ahead of the play options.
                String[] options = {fragment.getResources().getString(R.string.remove_bookmark),
                        fragment.getResources().getString(R.string.play), fragment.getResources().getString(R.string.playnext),
                        fragment.getResources().getString(R.string.addtoqueue),
                        fragment.getResources().getString(R.string.addtoplaylist),
                        fragment.getResources().getString(R.string.editag), fragment.getResources().getString(R.string.send),
                        fragment.getResources().getString(R.string.delete), fragment.getResources().getString(R.string.cut),
                        fragment.getResources().getString(R.string.setasringtone),
                        fragment.getResources().getString(R.string.details),
                        fragment.getResources().getString(R.string.search_hint)};
                PopupMenuHelper popup = new PopupMenuHelper(fragment.getLifecycleActivity(),
                        menu.findViewById(R.id.img_menu), options);
                popup.listener = new AudiobookMenuCallback(fragment, songId);
                popup.show();
            }
        }
    }
}
