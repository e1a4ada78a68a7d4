/*
 * Ends a dialog's subtitle service session off the main thread. It reads the dialog's client when
 * it runs, logs out only if a client exists, and prints and otherwise ignores any failure.
 */
package app.subtitle.download;

import android.os.AsyncTask;

import com.github.wtekiela.opensub4j.api.OpenSubtitlesClient;

public class LogoutTask extends AsyncTask {

    public final SubtitleDownloadDialog dialog;

    public LogoutTask(SubtitleDownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            OpenSubtitlesClient client = dialog.client;
            if (client != null) {
                client.logout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
