/*
 * Dispatches the entries of an album popup menu to playback, queue, playlist, share or delete
 * actions on a fixed array of song ids. Menu ids 0 to 3 post their work to a Handler on the
 * calling thread, so it runs after the click callback returns. Share and delete run immediately,
 * and any other id is ignored. The logic matches the artist menu handler except that the owner is
 * an AlbumFragment.
 */
package app.albums.ui;

import android.os.Handler;
import android.view.View;

import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import audio.PopupMenuHelper;

public class SongActionListener implements PopupMenuHelper.OnMenuItemClickListener {
    public final AlbumFragment owner;
    /**
     * The song ids chosen when the menu was built; all six actions use this array as is.
     */
    public final long[] itemIds;

    public SongActionListener(AlbumFragment owner, long[] ids) {
        this.owner = owner;
        itemIds = ids;
    }

    @Override
    public void onItemClick(View view, int itemId) {
        switch (itemId){
            case 0:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        MusicUtils.playAll(owner.getLifecycleActivity(), itemIds, 0);
                    }
                });
                return;

            case 1:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Menu ids 1 and 2 both enqueue the whole array and differ only in the
                        // mode value, 2 here and 3 below.
                        MusicUtils.enqueue(owner.getLifecycleActivity(), itemIds, 2);
                    }
                });
                return;

            case 2:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        MusicUtils.enqueue(owner.getLifecycleActivity(), itemIds, 3);
                    }
                });
                return;

            case 3:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistUtils.addToPlaylist(owner.getLifecycleActivity(), itemIds);
                    }
                });
                return;

            case 4:
                MusicUtils.shareSongs(owner.getLifecycleActivity(), itemIds, false);
                return;

            case 5:
                // Last case, so it reaches the end of the switch without an explicit return.
                MusicUtils.deleteSongs(owner.getLifecycleActivity(), itemIds);
        }
    }
}
