/*
 * Opens the action menu for a year row. On a click it takes the row's current position, reads that
 * year from the YearFragment behind the adapter's listener and collects the song ids for it. When
 * ids come back, a six-item popup is anchored to the row's menu button, and SongMenuActionListener
 * gets the fragment and those ids.
 */
package app.ui.adapter;

import android.view.View;

import com.pelnotra.player.mp3player.white.R;

import app.mediautil.MusicUtils;
import app.albums.ui.SongMenuActionListener;
import app.albums.ui.YearFragment;
import audio.PopupMenuHelper;

public class YearMenuClickListener implements View.OnClickListener {

    public final YearAdapter yearAdapter;
    public final YearAdapter.YearViewHolder holder;

    public YearMenuClickListener(YearAdapter yearAdapter, YearAdapter.YearViewHolder holder) {
        this.yearAdapter = yearAdapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.yearAdapter.listener != null) {
            View row = this.holder.itemView;
            // Read at click time, so a row whose position changed since binding still maps to its
            // current entry.
            int pos = this.holder.getAdapterPosition();
            YearFragment fragment = (YearFragment) this.yearAdapter.listener;
            if (fragment.years != null) {
                // The year comes from the fragment's years list, so that list and the adapter's
                // items must share positions.
                int year = fragment.years.get(pos).year;
                final long[] ids = MusicUtils.getSongIdsByYearOrComposer(fragment.getLifecycleActivity(), new String[]{String.valueOf(year)}, 110);
                // A null id array means no menu appears at all.
                if (ids != null) {
                    String[] items = new String[]{
                            fragment.getLifecycleActivity().getResources().getString(R.string.play),
                            fragment.getLifecycleActivity().getResources().getString(R.string.playnext),
                            fragment.getLifecycleActivity().getResources().getString(R.string.addtoqueue),
                            fragment.getLifecycleActivity().getResources().getString(R.string.addtoplaylist),
                            fragment.getLifecycleActivity().getResources().getString(R.string.send),
                            fragment.getLifecycleActivity().getResources().getString(R.string.delete)};
                    PopupMenuHelper menuHelper = new PopupMenuHelper(fragment.getLifecycleActivity(), row.findViewById(R.id.img_menu), items);
                    menuHelper.listener = new SongMenuActionListener(fragment, ids);
                    menuHelper.show();
                }
            }
        }
    }
}
