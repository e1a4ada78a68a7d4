/*
 * Binds video folder entries to RecyclerView rows showing the folder label, a video count, an
 * accent-tinted thumbnail, a badge for recent folders and a menu icon, and gives the fast-scroll
 * bar first-letter section names. Row data comes from the public items list, selection from
 * selectedItems by position. Each bind attaches a fresh DirMenuClickListener holding the row's
 * holder, so the menu acts on the position the row has when clicked.
 */
package app.ui.media.list;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.video.album.BucketItem;
import app.video.album.MediaItem;

import com.pelnotra.player.mp3player.white.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Adapter listing video folders.
 */
public class DirAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter{

    /**
     * Maps adapter position to a selected flag; positions never set read as false.
     */
    public final SparseBooleanArray selectedItems;

    public int accentColor = Color.parseColor("#ffd387");

    /**
     * Null means zero rows; entries are bound as BucketItem.
     */
    public ArrayList<MediaItem> items;
    /**
     * DirMenuClickListener casts this to VideoAlbumFragment; while null, the row menu does
     * nothing.
     */
    public DirAdapterListener listener;

    public final Context context;

    public interface DirAdapterListener {

    }

    public DirAdapter(Context context) {
        this.context = context;
        selectedItems = new SparseBooleanArray();
    }
    
    @NonNull
    @Override
    public String getSectionName(int position) {
        // Upper-cased first letter of the folder label, e.g. "camera" gives "C"; an empty label or
        // any failure gives an empty section name.
        try {
            MediaItem item = items.get(position);
            String name = ((BucketItem)item).label;
            if (name !=null && name.length()>0) {
                return String.valueOf(name.charAt(0)).toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    
    /**
     * Returns null when items is null or position is out of range.
     */
    public MediaItem getItem(int position) {
        MediaItem result = null;
        try {
            if (items!=null) {
                result = items.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The type comes from the item, but onCreateViewHolder ignores it and inflates the same row
     * for every type.
     */
    @Override
    public int getItemViewType(int position) {
        MediaItem item = items.get(position);
        return item.getType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        DirViewHolder bucketHolder = (DirViewHolder) holder;
        if (items== null || items.size()<1) return;
        try {
            // A non-BucketItem entry throws here; the exception is logged and the row keeps its
            // previous content.
            BucketItem item = (BucketItem)items.get(position);
            ((DirViewHolder) holder).titleView.setText(item.label);
            ((DirViewHolder) holder).resolutionView.setText(item.count+" "+context.getString(R.string.videos));
            ((DirViewHolder) holder).thumbnailView.setColorFilter(accentColor);
            if (item.recent) {
                bucketHolder.newView.setVisibility(View.VISIBLE);
            } else {
                bucketHolder.newView.setVisibility(View.GONE);
            }
            if (selectedItems != null) {
                bucketHolder.itemView.setSelected(selectedItems.get(position));
            }
            ((DirViewHolder) holder).menuView.setOnClickListener(new DirMenuClickListener(this, bucketHolder));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches row views itself.
        View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vid_dirtry, parent, false);
        return new DirViewHolder(rowLayout);
    }

    /**
     * Looks up the row's views once so each bind only sets their content.
     */
    public static class DirViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public final TextView resolutionView;

        public final ImageView thumbnailView;

        public final ImageView menuView;

        public final ImageView newView;

        public DirViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.ml_item_title);
            resolutionView = (TextView) itemView.findViewById(R.id.ml_item_resolution);
            thumbnailView = (ImageView) itemView.findViewById(R.id.ml_item_thumbnail);
            menuView = (ImageView) itemView.findViewById(R.id.img_menu);
            newView = (ImageView) itemView.findViewById(R.id.img_new);
        }
    }

}
