/*
 * Carries out a popup menu choice for a fixed set of song ids by mapping the item index to a
 * library call. Index 0 plays all songs from the first, 1 and 2 enqueue them with different mode
 * values, 3 adds them to a playlist, 4 shares them and 5 deletes them. Cases 0 to 3 are posted to
 * a Handler on the calling thread's looper, so they run after onItemClick returns; cases 4 and 5
 * run at once, and any other index does nothing.
 */
package app.albums.ui;

import android.os.Handler;
import android.view.View;

import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import audio.PopupMenuHelper;

public class SongMenuClickListener implements PopupMenuHelper.OnMenuItemClickListener {
    /**
     * Every action uses these ids as given at construction.
     */
    public final long[] songIds;
    /**
     * Used only to get the activity, which is fetched when each action runs.
     */
    public final ComposerListFragment fragment;

    public SongMenuClickListener(ComposerListFragment fragment, long songIds[]) {
        this.fragment = fragment;
        this.songIds = songIds;
    }

    @Override
    public void onItemClick(View view, int which) {
        switch (which) {

            case 0:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Playback starts at index 0, the first of songIds.
                        MusicUtils.playAll(fragment.getLifecycleActivity()
                                , songIds
                                , 0);
                    }
                });
                break;
            case 1:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        MusicUtils.enqueue(fragment.getLifecycleActivity(), songIds, 2);
                    }
                });

                break;
            case 2:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        MusicUtils.enqueue(fragment.getLifecycleActivity(), songIds
                                , 3);
                    }
                });

                break;
            case 3:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistUtils.addToPlaylist(fragment.getLifecycleActivity()
                                , songIds);
                    }
                });

                break;
            case 4:
                MusicUtils.shareSongs(fragment.getLifecycleActivity()
                        , songIds
                        , false);
                break;
            case 5:
                // Deletion runs immediately, not posted like the playback and playlist actions.
                MusicUtils.deleteSongs(fragment.getLifecycleActivity(), songIds);
                break;

        }
    }

}
