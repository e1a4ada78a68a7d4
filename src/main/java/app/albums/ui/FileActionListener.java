/*
 * Maps a popup-menu position to an action on the folder at path, on behalf of a FolderFragment
 * host. Most actions first collect the song ids under that folder with
 * MusicUtils.getSongIdsForDirs, then play, enqueue, add them to a playlist, share or delete them.
 * Positions 1, 2 and 3, and playing at position 0, wrap that work in a Runnable posted to a new
 * Handler, so it runs on a later pass of the calling thread's looper. Toggling the exclusion
 * reloads the host adapter's bookmarks from the stored excluded-dir list so the rows redraw, and
 * positions outside 0 to 7 do nothing.
 */
package app.albums.ui;

import android.os.Handler;
import android.view.View;

import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import app.ui.adapter.FolderAdapter;
import audio.PopupMenuHelper;

import java.io.File;

public class FileActionListener implements PopupMenuHelper.OnMenuItemClickListener {

    public final FolderFragment host;
    public final boolean refreshAfter;
    public final String path;

    public FileActionListener(FolderFragment t, boolean refresh, String path) {
        this.host = t;
        this.refreshAfter = refresh;
        this.path = path;
    }

    @Override
    public void onItemClick(View v, int position) {

        switch (position) {

            //play, or toggle the exclusion when refreshAfter is set
            case 0:
                if (this.refreshAfter) {
                    // The bookmarks are read back from MusicUtils rather than edited locally, so
                    // the adapter matches the stored exclusions; if the host has no adapter yet,
                    // only the stored state changes.
                    MusicUtils.toggleExcludedDir(this.host.getLifecycleActivity(), this.path);

                    FolderAdapter ad = this.host.adapter;
                    if (ad != null) {
                        ad.bookmarks = MusicUtils.getExcludedDirs(this.host.getLifecycleActivity());
                        ad.notifyDataSetChanged();
                    }
                } else {
                    // new Handler() binds to the looper of the thread running onItemClick, so
                    // playback starts after this click returns; the id list comes from the single
                    // folder path, and playback starts at index 0.
                    new Handler().post(new Runnable() {
                        public void run() {

                            MusicUtils.playAll(FileActionListener.this.host.getLifecycleActivity(), MusicUtils.getSongIdsForDirs(FileActionListener.this.host.getLifecycleActivity(), new String[]{path}), 0);
                        }
                    });
                }
                break;

            //play next
            case 1:
                // Items 1 and 2 differ only in the last argument passed to enqueue.
                new Handler().post(new Runnable() {
                    public void run() {
                        MusicUtils.enqueue(FileActionListener.this.host.getLifecycleActivity(),
                                MusicUtils.getSongIdsForDirs(FileActionListener.this.host.getLifecycleActivity(), new String[]{path}), 2);
                    }
                });
                break;

            case 2:
                new Handler().post(new Runnable() {
                    public void run() {
                        MusicUtils.enqueue(FileActionListener.this.host.getLifecycleActivity(),
                                MusicUtils.getSongIdsForDirs(FileActionListener.this.host.getLifecycleActivity(), new String[]{path}), 3);
                    }
                });
                break;

            case 3:
                new Handler().post(new Runnable() {
                    public void run() {
                        PlaylistUtils.addToPlaylist(FileActionListener.this.host.getLifecycleActivity(),
                                MusicUtils.getSongIdsForDirs(FileActionListener.this.host.getLifecycleActivity(), new String[]{path}));
                    }
                });
                break;

            // Unlike positions 1 to 3, sharing runs at once instead of being posted; false is
            // passed as shareSongs' last argument.
            case 4: //share
                MusicUtils.shareSongs(this.host.getLifecycleActivity(),
                        MusicUtils.getSongIdsForDirs(this.host.getLifecycleActivity(), new String[]{path}), false);
                break;

            case 5: //blacklist
                // Same steps as position 0 takes when refreshAfter is set, but offered whatever
                // that flag holds.
                MusicUtils.toggleExcludedDir(this.host.getLifecycleActivity(), this.path);
                FolderAdapter ad = this.host.adapter;
                if (ad != null) {
                    ad.bookmarks = MusicUtils.getExcludedDirs(this.host.getLifecycleActivity());
                    ad.notifyDataSetChanged();
                }
                break;

            case 6:
                // Runs immediately rather than posted, passing every song id found under path to
                // MusicUtils.deleteSongs.
                MusicUtils.deleteSongs(this.host.getLifecycleActivity(),
                        MusicUtils.getSongIdsForDirs(this.host.getLifecycleActivity(), new String[]{path}));
                break;

            case 7: //scan dir
                // The host's scanMedia flag is raised before scanFile is called, and true is
                // passed as the scan's last argument.
                this.host.scanMedia = true;
                MusicUtils.scanFile(this.host.getLifecycleActivity(), new File(this.path), true);
                break;
        }
    }
}
