/*
 * Binds a list of ComposerItem into track-style rows showing the composer name, a song count and a
 * tinted thumbnail background. The constructor asks the running music service, if there is one,
 * for the current composer. A row whose name equals that composer shows the play indicator. Each
 * row's menu button gets a ComposerMenuClickListener, which looks the composer up again from the
 * fragment's list at click time.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.R;

import java.util.ArrayList;

import app.mediautil.MusicUtils;
import app.util.CompatUtils;
import app.model.ComposerItem;

/**
 * Rows for a list of ComposerItem; the row whose name equals currentComposer shows the play
 * indicator.
 */
public class ComposerAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Held by reference. It must be non-null, because getItemCount reads its size.
     */
    public final ArrayList<ComposerItem> items;
    public final ArrayList<Integer> selectedPositions;
    public int highlightColor = 15345408;
    public OnComposerClickListener listener;
     /**
      * Stays empty when MusicUtils.service is null or the call throws, so no row matches unless a
      * composer's name is itself empty.
      */
     public String currentComposer = "";

    public ComposerAdapter(Context context, ArrayList<ComposerItem> composerItems, ArrayList<Integer> selectedPositions) {
        this.context = context;
        this.items = composerItems;
        this.selectedPositions = selectedPositions;
        if(MusicUtils.service != null) {
            try {
                currentComposer = MusicUtils.service.getCurrentComposer();
            } catch(Exception ignored) {
                currentComposer= "";
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final ComposerViewHolder vh = (ComposerViewHolder) holder;
            // Must be non-null, because equals is called on it below.
            String name = items.get(position).name;

            vh.nameView.setText(name+"");
            vh.thumbBackground.setColorFilter(highlightColor);
            // Count line: 5 songs gives 5, a space, then the songs string.
            vh.countView.setText(items.get(position).songCount+" "+context.getString(R.string.songs));

            if(selectedPositions != null)
                vh.itemView.setSelected(selectedPositions.contains(position));

            // A new listener is set on each bind. It reads the position only when clicked.
            vh.menuButton.setOnClickListener(new ComposerMenuClickListener(this, vh));

            // An exact, case-sensitive match against the composer read in the constructor.
            if (name.equals(currentComposer)) {
                vh.playIndicator.setVisibility(View.VISIBLE);
            } else {
                vh.playIndicator.setVisibility(View.INVISIBLE);
            }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the track row layout, which must provide the txt_title, txt_subtitle, img_menu,
        // img_thumb_bg and indi_play ids that ComposerViewHolder reads.
        View v = CompatUtils.inflate(parent,R.layout.row_item_track,parent,false);
        return new ComposerViewHolder(v);
    }

    /**
     * Declares no methods; ComposerMenuClickListener casts the stored object to
     * ComposerListFragment.
     */
    public interface OnComposerClickListener {
    }

    public static class ComposerViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView,countView;
        public final ImageView thumbBackground, menuButton, playIndicator;

        public ComposerViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_title);
            countView=itemView.findViewById(R.id.txt_subtitle);
            menuButton = itemView.findViewById(R.id.img_menu);
            thumbBackground = itemView.findViewById(R.id.img_thumb_bg);
            playIndicator = itemView.findViewById(R.id.indi_play);
        }
    }
}
