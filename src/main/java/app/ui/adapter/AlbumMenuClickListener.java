/*
 * Handles a row's overflow button in MediaListAdapter by showing a popup menu of album actions. On
 * a menu click it turns the row into song ids, by album id when isSong is true and by artist id
 * otherwise. It then plays, queues, adds to a playlist, deletes or shares those songs. Play, queue
 * and playlist actions are posted to a Handler so they run after the menu callback returns, while
 * delete and share run at once.
 */
package app.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.mediautil.MusicUtils;
import app.model.AlbumInfo;
import app.model.ArtistInfo;
import app.playlist.PlaylistUtils;
import com.pelnotra.player.mp3player.white.R;

public class AlbumMenuClickListener implements View.OnClickListener {

    public final MediaListAdapter adapter;
    /**
     * True for album rows, whose item is cast to AlbumInfo; false for artist rows, cast to
     * ArtistInfo.
     */
    public final boolean isSong;
    public final int position;

    public AlbumMenuClickListener(MediaListAdapter mediaListAdapter, boolean z, int position) {
        this.adapter = mediaListAdapter;
        this.isSong = z;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        PopupMenu menu = new PopupMenu(this.adapter.context, view);
        menu.inflate(R.menu.menu_context_music_album);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                long[] list;
                if (AlbumMenuClickListener.this.isSong) {
                    // The item at position is read when a menu entry is clicked, not when the menu
                    // opened. By then it must still have the type that isSong implies, or the cast
                    // throws.
                    list = MusicUtils.getAlbumSongIds(AlbumMenuClickListener.this.adapter.context, String.valueOf(((AlbumInfo) AlbumMenuClickListener.this.adapter.items.get(AlbumMenuClickListener.this.position)).albumId));
                } else {
                    list = MusicUtils.getArtistSongIds(AlbumMenuClickListener.this.adapter.context, String.valueOf(((ArtistInfo) AlbumMenuClickListener.this.adapter.items.get(AlbumMenuClickListener.this.position)).artistId));
                }
                // A null id array ends the handling and reports the click as consumed without
                // doing anything.
                if (list == null) {
                    return true;
                }
                switch (item.getItemId()) {
                    case R.id.action_addtoplaylist:
                        final long[] ids2 = list;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                PlaylistUtils.addToPlaylist(AlbumMenuClickListener.this.adapter.context, ids2);
                            }
                        });
                        return true;
                    case R.id.action_addtoqueue:
                        final long[] ids = list;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // This call differs from the play-next case below only in its last
                                // argument, 3 here and 2 there.
                                MusicUtils.enqueue(AlbumMenuClickListener.this.adapter.context, ids, 3);
                            }
                        });
                        return true;
                    case R.id.action_delete:
                        MusicUtils.deleteSongs((Activity) AlbumMenuClickListener.this.adapter.context, list);
                        return true;
                    case R.id.action_play:
                        final long[] ids3 = list;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Plays the whole id list, starting from index 0.
                                MusicUtils.playAll(AlbumMenuClickListener.this.adapter.context, ids3, 0);
                            }
                        });
                        return true;
                    case R.id.action_send:
                        MusicUtils.shareSongs(AlbumMenuClickListener.this.adapter.context, list, false);
                        return true;
                    case R.id.playlist_next:
                        final long[] ids4 = list;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                MusicUtils.enqueue(AlbumMenuClickListener.this.adapter.context, ids4, 2);
                            }
                        });
                        return true;
                }
                // Unhandled menu ids also report the click as consumed.
                return true;
            }
        });
        menu.show();
    }
}
