/*
 * Opens the folder row's popup menu anchored on its menu icon and sends item picks to
 * BucketMenuClickListener; the adapter's listener must be a VideoAlbumFragment, and while it is
 * null clicks do nothing.
 */
package app.ui.media.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import app.video.album.BucketMenuClickListener;
import app.video.album.VideoAlbumFragment;

import com.pelnotra.player.mp3player.white.R;

/**
 * Opens the context menu of a video folder row.
 */
public class DirMenuClickListener implements View.OnClickListener {

    public final DirAdapter adapter;

    public final DirAdapter.DirViewHolder holder;

    public DirMenuClickListener(DirAdapter adapter, DirAdapter.DirViewHolder viewHolder) {
        this.adapter = adapter;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            ImageView imageView = holder.menuView;
            // Read at click time so it follows moves since binding; RecyclerView gives NO_POSITION
            // (-1) for a row being removed.
            int position = holder.getAdapterPosition();
            PopupMenu popupMenu = new PopupMenu(((VideoAlbumFragment) adapter.listener).getContext(), imageView);
            popupMenu.inflate(R.menu.menu_context_video_dir);
            popupMenu.setOnMenuItemClickListener(new BucketMenuClickListener((VideoAlbumFragment) adapter.listener, position));
            popupMenu.show();
        }
    }

}
