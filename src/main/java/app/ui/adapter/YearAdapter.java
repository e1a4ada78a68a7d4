/*
 * Lists years with their song counts and flags the year now playing. The playing year is read from
 * the music service once, in the constructor, and each bound row compares its own year with it.
 * Rows also mirror the shared selectedPositions list and give their menu button a
 * YearMenuClickListener, which acts only when listener is set.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.R;

import java.util.ArrayList;

import app.mediautil.MusicUtils;
import app.model.AlbumItem;

public class YearAdapter extends RecyclerView.Adapter {
    public int highlightColor = 15345408;
    public final Context context;
    public final ArrayList<AlbumItem> items;
    public YearClickCallback listener;
    /**
     * Stays -1 if the service is absent or the call throws, and is not read again after
     * construction.
     */
    public long playingYear = -1;
    /**
     * The list of selected positions is shared with the caller; a row shows as selected when its
     * position is in it.
     */
    public final ArrayList<Integer> selectedPositions;

    /**
     * Declares no methods; YearMenuClickListener casts the object to YearFragment.
     */
    public interface YearClickCallback {

    }

    public static class YearViewHolder extends RecyclerView.ViewHolder {
        public final TextView subtitleView;
        public final ImageView thumbBackground;
        public final TextView titleView;
        public final ImageView menuButton;
        public final ImageView playIndicator;

        public YearViewHolder(View v) {
            super(v);
            this.titleView = v.findViewById(R.id.txt_title);
            this.subtitleView = this.itemView.findViewById(R.id.txt_subtitle);
            this.menuButton = v.findViewById(R.id.img_menu);
            this.thumbBackground = v.findViewById(R.id.img_thumb_bg);
            this.playIndicator = this.itemView.findViewById(R.id.indi_play);
        }
    }

    public YearAdapter(Context context, ArrayList<AlbumItem> mItems, ArrayList<Integer> selectedPositions) {
        this.context = context;
        this.items = mItems;
        this.selectedPositions = selectedPositions;
        long year = -1;
        if (MusicUtils.service != null) {
            try {
                year = MusicUtils.service.getCurrentYear();
            } catch (Exception e) {
            }
        }
        this.playingYear = year;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new YearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        YearViewHolder vh = (YearViewHolder) holder;
        int year = this.items.get(position).year;
        // Concatenation turns the year into a String, so setText does not treat the int as a
        // resource id.
        vh.titleView.setText("" + year);
        vh.thumbBackground.setColorFilter(this.highlightColor);
        vh.subtitleView.setText(this.items.get(position).songCount + " " + this.context.getString(R.string.songs));
        if (this.selectedPositions != null) {
            vh.itemView.setSelected(this.selectedPositions.contains(Integer.valueOf(position)));
        }
        // A new listener on each bind holds this holder, so a click reads the row's position at
        // click time.
        vh.menuButton.setOnClickListener(new YearMenuClickListener(this, vh));
        if (year == this.playingYear) {
            vh.playIndicator.setVisibility(View.VISIBLE);
        } else {
            vh.playIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
