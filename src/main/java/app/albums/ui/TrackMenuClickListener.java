/*
 * Carries out a popup-menu pick for a stored songId by its index, passing the id list from
 * MusicUtils.getGenreSongIds, or the cursor from getGenreSongsCursor for playing, to playback,
 * queue, playlist, share and delete helpers. Cases 0 to 3 run only when the host's activity is a
 * MainActivity, and are posted to a Handler so they run after the click callback returns. Cases 4
 * and 5 run immediately for any activity, and any other index does nothing.
 */
package app.albums.ui;

import android.os.Handler;
import android.view.View;

import com.pelnotra.player.mp3player.white.activity.MainActivity;

import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import audio.PopupMenuHelper;

public class TrackMenuClickListener implements PopupMenuHelper.OnMenuItemClickListener {
    /**
     * The host's activity is looked up again each time an action runs, including inside posted
     * runnables, rather than being captured once.
     */
    public final LifecycleHost host;
    public final long songId;

    public TrackMenuClickListener(final LifecycleHost host, final long songId) {
        this.host = host;
        this.songId = songId;
    }

    @Override
    public void onItemClick(final View view, final int menuItemId) {
        // menuItemId is treated as a position: 0 plays, 1 and 2 enqueue, 3 adds to a playlist, 4
        // shares and 5 deletes.
        switch (menuItemId) {
            case 0:
                if (host.getLifecycleActivity() instanceof MainActivity) {
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Playback starts at index 0 of the returned cursor.
                            MusicUtils.playCursor(host.getLifecycleActivity(), MusicUtils.getGenreSongsCursor(host.getLifecycleActivity(), songId), 0);
                        }
                    });
                }
                break;
            case 1:
                if (host.getLifecycleActivity() instanceof MainActivity) {
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            // Positions 1 and 2 differ only in the mode argument passed to
                            // enqueue (2 here, 3 below).
                            MusicUtils.enqueue(host.getLifecycleActivity(), MusicUtils.getGenreSongIds(host.getLifecycleActivity(), songId), 2);
                        }
                    });
                }
                break;
            case 2:
                if (host.getLifecycleActivity() instanceof MainActivity) {
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            MusicUtils.enqueue(host.getLifecycleActivity(), MusicUtils.getGenreSongIds(host.getLifecycleActivity(), songId), 3);

                        }
                    });
                }
                break;
            case 3:
                if (host.getLifecycleActivity() instanceof MainActivity) {
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            PlaylistUtils.addToPlaylist(host.getLifecycleActivity(), MusicUtils.getGenreSongIds(host.getLifecycleActivity(), songId));
                        }
                    });
                }
                break;
//                SHARE(MENU POPUP)
            case 4:
                // Unlike cases 0 to 3, share and delete skip the MainActivity check and run
                // directly inside the click callback.
                MusicUtils.shareSongs(host.getLifecycleActivity(), MusicUtils.getGenreSongIds(host.getLifecycleActivity(), songId), false);
                break;
            case 5:
                MusicUtils.deleteSongs(host.getLifecycleActivity(), MusicUtils.getGenreSongIds(host.getLifecycleActivity(), songId));
                break;
        }
    }
}
