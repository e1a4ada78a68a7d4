/*
 * Opens the video row's popup menu anchored on its menu icon and passes item picks to
 * VideoMenuItemListener; the adapter's listener must be a VideoDetailFragment, and while it is
 * null clicks do nothing.
 */
package app.ui.media.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import app.video.album.VideoDetailFragment;
import app.video.album.VideoMenuItemListener;

import com.pelnotra.player.mp3player.white.R;

/**
 * Opens the context menu of a video row.
 */
public class VideoMenuClickListener implements View.OnClickListener {

    public final VideoAdapter adapter;

    public final VideoAdapter.VideoViewHolder holder;

    public VideoMenuClickListener(VideoAdapter adapter, VideoAdapter.VideoViewHolder viewHolder) {
        this.adapter = adapter;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            ImageView imageView = holder.menuView;
            // Taken at click time, so it follows moves since binding; it is NO_POSITION (-1) for a
            // row being removed.
            int position = holder.getAdapterPosition();
            PopupMenu popupMenu = new PopupMenu(((VideoDetailFragment) adapter.listener).getContext(), imageView);
            popupMenu.inflate(R.menu.menu_context_video_list);
            popupMenu.setOnMenuItemClickListener(new VideoMenuItemListener((VideoDetailFragment) adapter.listener, position));
            popupMenu.show();
        }
    }

}
