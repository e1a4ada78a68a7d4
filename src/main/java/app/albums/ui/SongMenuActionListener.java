/*
 * Maps a popup menu choice, by its position, to an action on a fixed set of song ids, using the
 * activity returned by the YearFragment's getLifecycleActivity.
 */
package app.albums.ui;

import android.os.Handler;
import android.view.View;

import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import audio.PopupMenuHelper;

public class SongMenuActionListener implements PopupMenuHelper.OnMenuItemClickListener{

    public final YearFragment fragment;
    public final long[] songIds;
    public SongMenuActionListener(YearFragment fragment, long[] songIds){
        this.fragment = fragment;
        this.songIds = songIds;
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position){
            case 0:
                // Play, the two enqueue variants and add-to-playlist are posted to a Handler on
                // the current thread's looper, so they run after this click callback returns
                // rather than inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        MusicUtils.playAll(fragment.getLifecycleActivity(), songIds, 0);
                    }
                });
                break;
            case 1:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Positions 1 and 2 differ only in the mode, 2 or 3, passed to
                        // MusicUtils.enqueue.
                        MusicUtils.enqueue(fragment.getLifecycleActivity(), songIds, 2);
                    }
                });
                break;
            case 2:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        MusicUtils.enqueue(fragment.getLifecycleActivity(), songIds, 3);
                    }
                });
                break;
            case 3:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        PlaylistUtils.addToPlaylist(fragment.getLifecycleActivity(), songIds);
                    }
                });
                break;
            case 4:
                // Share and delete run immediately; positions outside 0 to 5 do nothing.
                MusicUtils.shareSongs(fragment.getLifecycleActivity(),songIds, false);
                break;
            case 5:
                MusicUtils.deleteSongs(fragment.getLifecycleActivity(), songIds);
                break;
        }
    }
}
