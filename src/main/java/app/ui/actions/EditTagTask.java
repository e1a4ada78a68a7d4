/*
 * Runs a tag edit behind a loading dialog. Off the UI thread it builds a TrackInfo from the file,
 * the old path and the activity's songId, and writes it. It then saves artwork from newPath and
 * applies it as album art. Back on the UI thread it rescans the old path, dismisses the dialog,
 * clears both image caches and deletes the file at newPath. Finally it redisplays the album art
 * view and posts "filedel" on the EventBus one second later.
 */
package app.ui.actions;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import audio.TrackInfo;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.Activity_EditTag;
import app.image.ImageLoader;
import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class EditTagTask extends AsyncTask<Object, Object, Object> {
    public final File file;
    public final String oldPath;
    public final String newPath;
    public final Activity_EditTag activity;
    public ProgressDialog progressDialog;

    public EditTagTask(Activity_EditTag activity2, File file2, String oldPath, String newPath) {
        this.activity = activity2;
        this.file = file2;
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    public Object doInBackground(Object... voids) {
        // With a null file nothing is written, but the task still returns true, so the
        // post-execute steps run anyway.
        if (this.file != null) {
            TrackInfo tagInfo = new TrackInfo(null, null, null, this.file, this.oldPath, this.activity.songId, 0, 0, null, null);
            // Throwable is caught as well, so a failure in the tag writer, even an Error, does not
            // stop the artwork step below.
            try {
                MediaUtils.writeTagToFile(this.activity, tagInfo);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                String path3 = Activity_EditTag.saveArtwork(this.activity, this.newPath);
                Activity_EditTag.setAlbumArt(this.activity, this.activity, path3);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onPostExecute(Object o) {
        try {
            MusicUtils.scanFile(this.activity, new File(this.oldPath), false);
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            try {
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                // The file at newPath is deleted only after both caches are cleared. An exception
                // in this block is logged, and the album art is still redisplayed.
                File file1 = new File(newPath);
                file1.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageLoader.getInstance().displayAlbumArt(this.activity.preferences, this.activity.albumId, "content://media/external/audio/albumart/" + this.activity.albumId, this.activity.artView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Handler is created in onPostExecute, which runs on the UI thread, so the event is
        // posted there one second later. This happens whether or not the steps above threw.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post("filedel");
            }
        }, 1000);
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setTitle(this.activity.getResources().getString(R.string.loading));
        progressDialog.setMessage(this.activity.getResources().getString(R.string.loading));
        progressDialog.show();
    }
}
