/*
 * Shows the track context menu from menu_context_music_track, anchored at the tapped view, and
 * maps each chosen item to a MusicUtils or PlaylistUtils call. The track is the adapter item at
 * the position fixed when the listener was built. Every action except add-all-to-queue uses that
 * single id; add-all collects the ids of every SongInfo in the adapter's list and skips items of
 * other types. Play and add-all are posted to a Handler on the current thread's looper, so they
 * run after the menu callback returns, while the other actions run at once.
 */
package app.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.pelnotra.player.mp3player.white.R;

import app.mediautil.MusicUtils;
import app.model.SongInfo;
import app.playlist.PlaylistUtils;

public class TrackPopupMenuListener implements View.OnClickListener {
    public final MediaListAdapter adapter;
    /**
     * Fixed at construction and not read again at tap time; the id comes from whatever item sits
     * at this index when a menu entry is chosen.
     */
    public final int position;

    public TrackPopupMenuListener(MediaListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(adapter.context, v);
        popupMenu.inflate(R.menu.menu_context_music_track);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A one-element array, so every action except add all to queue works on this
                // track alone. The item at position must be a SongInfo.
                final long[] ids = {
                    ((SongInfo) adapter.items.get(position)).id
                };
                switch (item.getItemId()) {

                    case R.id.action_play: {
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                // Starts playback at index 0 of the one-element array, which is
                                // this track.
                                MusicUtils.playAll(adapter.context, ids, 0);
                            }
                        });

                        break;
                    }
                    case R.id.playlist_next:
                        // Play next passes 2 to enqueue, while add to queue below passes 3; both
                        // take the one-element array.
                        MusicUtils.enqueue(adapter.context, ids, 2);
                        break;

                    case R.id.action_addtoqueue:
                        MusicUtils.enqueue(adapter.context, ids, 3);
                        break;

                    // Two passes over the list: the first counts SongInfo items so the array is
                    // sized exactly, and the second fills it in list order. For example, items
                    // [song, header, song] give a two-element array holding the two song ids.
                    case R.id.action_addtoqueue_all: {
                        // Enqueues every track of the list, posted to run after the click
                        // returns.
                        int count = 0;
                        for (int i = 0; i < adapter.items.size(); i++) {
                            if (adapter.items.get(i) instanceof SongInfo) count++;
                        }
                        final long[] allIds = new long[count];
                        int n = 0;
                        for (int i = 0; i < adapter.items.size(); i++) {
                            Object o = adapter.items.get(i);
                            if (o instanceof SongInfo) allIds[n++] = ((SongInfo) o).id;
                        }
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                MusicUtils.enqueue(adapter.context, allIds, 3);
                            }
                        });
                        break;
                    }

                    case R.id.action_addtoplaylist: {
                        PlaylistUtils.addToPlaylist(adapter.context, ids);
                        break;
                    }
                    case R.id.action_send:
                        MusicUtils.shareSongs(adapter.context, ids, false);
                        break;

                    case R.id.action_delete:
                        // Needs the adapter's context to be an Activity; any other context type
                        // makes this cast throw ClassCastException.
                        MusicUtils.deleteSongs((Activity) adapter.context, ids);

                        break;

                    case R.id.action_setring:
                        // This and the actions below take the single id ids[0] rather than the
                        // array.
                        MusicUtils.setAsRingtone(adapter.context, ids[0]);
                        break;
                    case R.id.action_details: {
                        MusicUtils.showSongInfoDialog(adapter.context, ids[0], false);
                        break;
                    }

                    case R.id.action_search: {
                        MusicUtils.searchSong(adapter.context, ids[0], 103);
                        break;
                    }

                    case R.id.action_preview: {
                        MusicUtils.showSongPreview(adapter.context, ids[0]);
                        break;
                    }

                    case R.id.action_cut:
                        MusicUtils.openAudioEditor(adapter.context, ids[0]);
                        break;

                }
                // Returns true for every item, including ids that match no case, so every menu
                // click counts as handled.
                return true;
            }

        });
        popupMenu.show();
    }

}
