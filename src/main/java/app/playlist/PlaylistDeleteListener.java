/*
 * On any dialog button click, deletes the playlist ids given at construction through the playlist
 * DAO. It then posts a string event on the default EventBus so listeners can reload.
 */
package app.playlist;

import android.content.Context;
import android.content.DialogInterface;

import com.pelnotra.player.mp3player.white.db.AppDatabase;
import org.greenrobot.eventbus.EventBus;

public class PlaylistDeleteListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final long[] ids;

    public PlaylistDeleteListener(Context context, long[] id) {
        this.context = context;
        this.ids = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppDatabase.getInstance(context).playlistDao().deletePlaylists(ids);
        // The event is posted only after the delete call returns, so listeners read the updated
        // table.
        EventBus.getDefault().post("playslschnged");
    }
}
