/*
 * Handles a popup menu choice for one bucket row of VideoAlbumFragment. The row's bucket id is
 * resolved to its video file paths, and those paths go to VideoPlaybackHelper together with the
 * chosen menu item id.
 */
package app.video.album;

import android.os.Handler;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.permission.dialog.VideoPlaybackHelper;

import java.util.ArrayList;

public class BucketMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final int position;
    public final VideoAlbumFragment fragment;

    public BucketMenuClickListener(VideoAlbumFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {

        // The work runs after the click returns. The position is looked up only then, only a
        // type-0 item (cast to BucketItem) is acted on, and returning true consumes the click.
        new Handler().post(new Runnable() {

            public void run() {
                if (fragment.adapter != null) {
                    MediaItem mediaItem = fragment.adapter.getItem(position);
                    if (mediaItem != null && mediaItem.getType() == 0) {
                        int bucketId = (int) ((BucketItem) mediaItem).rowId;
                        ArrayList<String> paths = VideoPathResolver.queryVideoPaths(fragment.getContext(),new String[]{String.valueOf(bucketId) });
                        VideoPlaybackHelper.handleAction(fragment.getContext(),paths,item.getItemId(),null);
                    }

                }
            }
        });

        return true;
    }



}
