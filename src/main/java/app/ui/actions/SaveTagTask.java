/*
 * Writes the given TrackInfo's tags in the background behind a loading dialog that cannot be
 * cancelled, and shows a success toast when the writer returns true. Afterwards it rescans the
 * path held in tagInfo.albumArt, dismisses the dialog and posts "filedel" on the EventBus one
 * second later.
 */
package app.ui.actions;

import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import audio.TrackInfo;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.Activity_EditTag;
import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class SaveTagTask extends AsyncTask {
    public final Activity_EditTag tagActivity;
    public final TrackInfo tagInfo;
    public AlertDialog dialog;

    public SaveTagTask(Activity_EditTag tagFragmentActivity, TrackInfo tagInfo) {
        this.tagActivity = tagFragmentActivity;
        this.tagInfo = tagInfo;
    }

    @Override
    public Object doInBackground(Object[] p1) {
        try {
            boolean writeTagToFile = MediaUtils.writeTagToFile(this.tagActivity, this.tagInfo);
            if (writeTagToFile) {
                // doInBackground runs off the UI thread, so the toast has to be posted back to it.
                this.tagActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(tagActivity, R.string.tageditsuccess, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        try {
            // The scan and the dismissal share one try, so an exception from the scan skips the
            // dismissal, while the event below is still posted.
            MusicUtils.scanFile(this.tagActivity, new File(this.tagInfo.albumArt), false);
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post("filedel");
            }
        }, 1000);
        super.onPostExecute(o);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        AlertDialog.Builder builder = new AlertDialog.Builder(tagActivity);
        builder.setTitle(tagActivity.getString(R.string.loading));
        // With setCancelable(false), back presses and outside taps cannot close the dialog while
        // the write runs.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }
}
