/*
 * Binds VideoItem entries to RecyclerView rows with title, duration text, a cover loaded from the
 * video file, a badge for videos added in the last three days, and a menu icon. The fast-scroll
 * bar gets the first letter of each title, and selection comes from selectedItems by position.
 * Each bind attaches a fresh VideoMenuClickListener holding the row's holder, which opens the row
 * menu through the adapter's listener.
 */
package app.ui.media.list;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.sak.vid.VideoItem;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import app.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter listing videos.
 */
public class VideoAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter{

    /**
     * VideoMenuClickListener casts an implementation to VideoDetailFragment.
     */
    public interface VideoAdapterListener {

    }

    /**
     * Position to selected flag; unset positions read as false.
     */
    public final SparseBooleanArray selectedItems;

    /**
     * Null means zero rows.
     */
    public ArrayList<VideoItem> videos;
    public VideoAdapterListener listener;


    public VideoAdapter(Context context) {
        Color.parseColor("#ffd387");
        selectedItems = new SparseBooleanArray();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Upper-cased first letter of the title, e.g. "holiday" gives "H"; a null or empty title
        // or any failure gives an empty section name.
        try {
            String name = videos.get(position).title;
            if (name != null && name.length() > 0) {
                return String.valueOf(name.charAt(0)).toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Null when videos is null or the position is out of range.
     */
    public VideoItem getVideo(int position) {
        if (videos == null) return null;
        VideoItem result = null;
        try {
            result = videos.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        VideoViewHolder coverHolder = (VideoViewHolder) holder;
        if (videos == null || videos.size() < 1) {
            return;
        }
        try {
            VideoItem video = videos.get(position);
            String title = video.title;
            String duration = video.duration;
            String path = video.path;
            try {
                // dateAdded is a string of seconds; the cutoff is now in seconds minus 3*24*3600 =
                // 259200, so at 1,000,000,000 s a value of 999,800,000 shows the badge and
                // 999,700,000 hides it.
                long dateAdded = Long.parseLong(video.dateAdded);
                long current = System.currentTimeMillis();
                long addTime = dateAdded;
                // mark videos added within the last three days as new
                if (addTime > current/1000-3*24*3600) {
                    ((VideoViewHolder) holder).newView.setVisibility(View.VISIBLE);
                } else {
                    ((VideoViewHolder) holder).newView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // An unparseable dateAdded leaves the badge as an earlier bind set it, but the
                // rest of the row is still filled.
                e.printStackTrace();
            }
            ((VideoViewHolder) holder).titleView.setText(title);
            ((VideoViewHolder) holder).durationView.setText(duration);
            if (selectedItems != null) {
                coverHolder.itemView.setSelected(selectedItems.get(position));
            }
            // The cover is requested from ImageLoader with the file URI of the video path; a null
            // path throws here and is caught below, so the menu listener is not attached.
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), ((VideoViewHolder) holder).coverView);
            ((VideoViewHolder) holder).menuView.setOnClickListener(new VideoMenuClickListener(this, (VideoViewHolder) holder));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout regardless of viewType.
        View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, parent, false);
        return new VideoViewHolder(rowLayout);
    }

    /**
     * Caches the row's views so binding only sets content.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public final TextView durationView;

        public final ImageView coverView;

        public final ImageView menuView;

        public final ImageView newView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.file_name);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            coverView = (ImageView) itemView.findViewById(R.id.img_cover);
            menuView = (ImageView) itemView.findViewById(R.id.img_menu);
            newView = (ImageView) itemView.findViewById(R.id.img_new);
        }
    }

}
