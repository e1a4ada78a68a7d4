/*
 * Shows a list of AudioBookEntity items as rows with a title, a listening-progress bar, the
 * duration, album art and a play indicator. Rows are read from the items list kept by reference.
 * The indicator compares each item's songId with currentId, which MusicUtils supplies once in the
 * constructor. Each row's menu button gets an AudiobookMenuListener that opens the popup for that
 * book.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.R;

import java.util.ArrayList;

import app.mediautil.MusicUtils;
import app.util.CompatUtils;
import app.playlist.entity.AudioBookEntity;
import app.image.ImageLoader;

public class AudiobookAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Shared by reference with the caller. getItemCount and bind read it directly, so it must not
     * be null.
     */
    public final ArrayList<AudioBookEntity> items;
    public final ArrayList<Integer> selectedPositions;
    public int highlightColor = 15345408;
    public OnAudiobookClickListener listener;
     /**
      * Snapshot of the playing audio id taken in the constructor and compared with each item's
      * songId.
      */
     public long currentId = -1;
     /**
      * Passed to ImageLoader with every album art request.
      */
     public SharedPreferences prefs;

    public AudiobookAdapter(Context context, ArrayList<AudioBookEntity> audiobookItems, ArrayList<Integer> selectedPositions) {
        this.context = context;
        this.items = audiobookItems;
        this.selectedPositions = selectedPositions;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        currentId = MusicUtils.getCurrentAudioId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AudiobookViewHolder vh = (AudiobookViewHolder) holder;

        //get variables
        String titleText = items.get(position).title;
        long duration = items.get(position).duration;
        long progress = items.get(position).progress;
        long audiobookId = items.get(position).songId;

        //set variables
        vh.titleView.setText(titleText);
        vh.thumbBackground.setColorFilter(highlightColor);
        try {
            // Whole-number percentage: progress 30000 of duration 120000 gives 0.25 times 100,
            // which is 25. The division is in float, so a duration of 0 throws nothing. A positive
            // progress then gives Infinity, which the int cast turns into Integer.MAX_VALUE, and 0
            // of 0 gives NaN, which casts to 0.
            int percent = (int) ((float) progress / duration * 100.0);
            vh.progressBar.setProgress(percent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The duration text comes from MusicUtils.makeShortTimeString, given the raw duration
        // value.
        vh.durationView.setText(MusicUtils.makeShortTimeString(context, duration));

        // When the list is null, the selected state is left unchanged.
        if(selectedPositions != null)
            vh.itemView.setSelected(selectedPositions.contains(position));
        // A new listener is set on each bind. It resolves the book from the holder's position at
        // click time.
        vh.menuButton.setOnClickListener(new AudiobookMenuListener(this, vh));
        //album art
        long albumId = items.get(position).albumId;
        // Art is keyed by the item's albumId and by the album-art content URI with that id
        // appended; for example, albumId 7 gives a URI ending in /albumart/7.
        ImageLoader.getInstance().displayAlbumArt(prefs,albumId,"content://media/external/audio/albumart/"+albumId,vh.thumbnail);
        if (audiobookId == currentId) {
            vh.playIndicator.setVisibility(View.VISIBLE);
        } else {
            vh.playIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = CompatUtils.inflate(parent ,R.layout.row_item_audbook,parent,false);
        return new AudiobookViewHolder(v);
    }

    /**
     * Declares no methods; AudiobookMenuListener casts the stored object to AudiobookFragment.
     */
    public interface OnAudiobookClickListener {
    }

    /**
     * Finds the row views once. bind uses them without null checks, so row_item_audbook must
     * contain each id it reads.
     */
    public static class AudiobookViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView,durationView;
        public final ImageView thumbnail, thumbBackground, playIndicator;
        public final ImageView menuButton;
        public final ProgressBar progressBar;

        public AudiobookViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_title);
             TextView subtitleView = itemView.findViewById(R.id.txt_subtitle);
            durationView=itemView.findViewById(R.id.txt_dur);
            menuButton = itemView.findViewById(R.id.img_menu);
            thumbBackground = itemView.findViewById(R.id.img_thumb_bg);
            thumbnail = itemView.findViewById(R.id.img_thumb);
            playIndicator = itemView.findViewById(R.id.indi_play);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }
}
