/*
 * Runnable that deletes one audiobook entry by row id through the playback DAO of the app
 * database; any Exception is printed and swallowed, so none leaves run().
 */
package app.mediautil;

import android.content.Context;

import com.pelnotra.player.mp3player.white.db.AppDatabase;

public class DeleteItemTask implements Runnable {

    public final long rowId;
    public final Context appContext;

    public DeleteItemTask(Context context, long id) {
        this.appContext = context;
        this.rowId = id;
    }

    @Override
    public void run() {
        Context context = this.appContext;
        long id = this.rowId;
        try {
            AppDatabase.getInstance(context).playbackDao().deleteAudioBook(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
