/*
 * Handles the entries of an artist item's popup menu by running a playback, queue, playlist, share
 * or delete action on a fixed array of song ids. Menu ids 0 to 3 are posted to a Handler, so they
 * run on a later pass of the calling thread's looper rather than inside the click. Share and
 * delete run at once. An id outside 0 to 5 does nothing.
 */
package app.albums.ui;

import android.os.Handler;
import android.view.View;

import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import audio.PopupMenuHelper;

public class ArtistMenuCallback implements PopupMenuHelper.OnMenuItemClickListener {
    public final ArtistFragment owner;
    /**
     * Song ids given at construction; every action acts on this same array.
     */
    public final long[] itemIds;

    public ArtistMenuCallback(ArtistFragment mOwner, long[] ids) {
        owner = mOwner;
        itemIds = ids;
    }

    @Override
    public void onItemClick(View view, int itemId) {
        switch (itemId){
            case 0:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Playback starts from index 0 of itemIds.
                        MusicUtils.playAll(owner.getLifecycleActivity(), itemIds, 0);
                    }
                });
                return;

            case 1:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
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
                // Last case, so no return is needed; control simply leaves the switch.
                MusicUtils.deleteSongs(owner.getLifecycleActivity(), itemIds);
        }
    }
}
