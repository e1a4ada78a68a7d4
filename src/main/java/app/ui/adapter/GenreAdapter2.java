/*
 * Shows a genre list held in memory, one row_genres row per GenreItem, with the list size as the
 * item count. onBindViewHolder fills the name and numeric id. For genres with songs it also shows
 * a track-count label and a menu icon whose taps go to GenreMenuClickListener, which works through
 * the public listener field. Rows whose positions are in selectedPositions are marked selected.
 * Both lists belong to the caller, so a change there shows on screen only after a rebind, which
 * must be requested through RecyclerView's notify calls.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.R;

import java.util.ArrayList;

import audio.GenreItem;
import app.util.CompatUtils;

public class GenreAdapter2 extends RecyclerView.Adapter {

    /**
     * Set from outside; GenreMenuClickListener reads it on each tap and ignores the tap while it
     * is null.
     */
    public GenreActionListener listener;

    public final Context context;
    public final ArrayList<GenreItem> genres;
    /**
     * Adapter positions of selected rows; when null the selected state is never set, so a recycled
     * row keeps whatever state it had.
     */
    public final ArrayList<Integer> selectedPositions;
    public int highlightColor = 0xEA2700;

    public GenreAdapter2(Activity context, ArrayList<GenreItem> genres,
            ArrayList<Integer> selectedPositions) {
        this.context = context;
        this.genres = genres;
        this.selectedPositions = selectedPositions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = CompatUtils.inflate(parent, R.layout.row_genres, parent, false);
        return new GenreViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GenreViewHolder viewHolder = (GenreViewHolder) holder;
        viewHolder.genreName.setText(genres.get(position).name);
        viewHolder.thumb.setColorFilter(highlightColor);
        // Concatenating with an empty string turns the numeric id into text, so id 7 shows as "7".
        viewHolder.genreIdText.setText(genres.get(position).id + "");
        int noSongs = genres.get(position).songCount;
        // A new listener per bind; it reads the holder's adapter position at tap time rather than
        // using this position.
        viewHolder.menuButton.setOnClickListener(new GenreMenuClickListener(GenreAdapter2.this, viewHolder));

        if (selectedPositions != null) {
            viewHolder.itemView.setSelected(selectedPositions.contains(position));
        }

        // the menu and the track count are only shown for genres that have songs
        if (noSongs > 0) {
            viewHolder.menuButton.setVisibility(View.VISIBLE);
            viewHolder.trackCount.setVisibility(View.VISIBLE);
            // For example, songCount 12 shows "12 " followed by the songs string resource.
            viewHolder.trackCount.setText(noSongs + " " + context.getString(R.string.songs));
        } else {
            // GONE rather than INVISIBLE, so the row takes no space for these views; both must be
            // reset here because the holder may be recycled from a row that had songs.
            viewHolder.menuButton.setVisibility(View.GONE);
            viewHolder.trackCount.setVisibility(View.GONE);
        }
    }

    public static class GenreViewHolder extends RecyclerView.ViewHolder {
        public final TextView genreName;
        public final ImageView thumb;
        public final ImageView menuButton;
        public final TextView trackCount;
        public final TextView genreIdText;

        public GenreViewHolder(View itemView) {
            super(itemView);
            genreName = (TextView) itemView.findViewById(R.id.txt_genre);
            trackCount = (TextView) itemView.findViewById(R.id.txt_trackno);
            genreIdText = (TextView) itemView.findViewById(R.id.txt_genre_id);
            thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            menuButton = (ImageView) itemView.findViewById(R.id.img_menu);
        }
    }

    /**
     * Marker interface with no methods. Click listeners cast it to GenreFragment.
     */
    public static interface GenreActionListener {}
}
