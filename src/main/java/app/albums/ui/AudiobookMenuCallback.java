/*
 * Maps an audiobook popup menu id to one action on a single song id, wrapping it in a one-element
 * array where a MusicUtils or PlaylistUtils call takes an array. Menu id 0 removes the item on a
 * background thread and posts an "audbook" event on the default EventBus. Menu id 1 defers
 * playback through a Handler, and the remaining ids call their helpers directly on the current
 * thread. Ids above 11 are ignored.
 */
package app.albums.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import app.mediautil.DeleteItemTask;
import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import audio.PopupMenuHelper;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class AudiobookMenuCallback implements PopupMenuHelper.OnMenuItemClickListener {
    public final AudiobookFragment owner;
    /**
     * The single song id that every menu action applies to.
     */
    public final long itemId;

    public AudiobookMenuCallback(AudiobookFragment owner, long id) {
        this.owner = owner;
        itemId = id;
    }

    @Override
    public void onItemClick(View view, int menuId) {
        switch (menuId) {
            case 0:
                Context context = owner.getContext();
                long id = itemId;
                ArrayList<String> parentDirs = MusicUtils.parentDirs;
                // The deletion runs on its own thread, and the event is posted right after it
                // starts, not after DeleteItemTask completes.
                new Thread(new DeleteItemTask(context, id)).start();
                EventBus.getDefault().post("audbook");
                return;
            case 1:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Posting lets the click handling return before playback of the single id
                        // starts.
                        MusicUtils.playAll(owner.getLifecycleActivity(), new long[]{itemId}, 0);
                    }
                });
                return;

            case 2:
                // Cases 2 and 3 differ only in the mode value passed to enqueue.
                MusicUtils.enqueue(owner.getLifecycleActivity(), new long[]{itemId}, 2);
                return;

            case 3:
                MusicUtils.enqueue(owner.getLifecycleActivity(), new long[]{itemId}, 3);
                return;

            case 4:
                PlaylistUtils.addToPlaylist(owner.getLifecycleActivity(), new long[]{itemId});
                return;

            case 5:
                MusicUtils.openTagEditor(owner.getLifecycleActivity(),itemId,null);
                return;

            case 6:
                MusicUtils.shareSongs(owner.getLifecycleActivity(), new long[]{itemId}, false);
                return;

            case 7:
                MusicUtils.deleteSongs(owner.getLifecycleActivity(), new long[]{itemId});
                return;

            case 8:
                MusicUtils.openAudioEditor(owner.getLifecycleActivity(),itemId);
                return;

            case 9:
                MusicUtils.setAsRingtone(owner.getLifecycleActivity(),itemId);
                return;

            case 10:
                MusicUtils.showSongInfoDialog(owner.getLifecycleActivity(),itemId,false);
                return;

            case 11:
                // Final case; the search is passed the id along with the value 103, and the method
                // returns after the switch.
                MusicUtils.searchSong(owner.getLifecycleActivity(), itemId, 103);
        }
    }
}
