/*
 * Runs the subtitle download dialog against a local SubtitleServer that serves a folder on
 * Robolectric's external storage. Setup writes a dummy video, a subtitle named after it and an
 * unrelated subtitle, then starts the server. It stores the server's URL in the preference the
 * dialog reads, sets the static video path and shows the dialog in a real FragmentActivity. The
 * tests call the dialog's AsyncTask methods directly on the test thread rather than executing the
 * tasks.
 */
package app.subtitle.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.github.wtekiela.opensub4j.response.SubtitleInfo;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.mediautil.MediaUtils;
import subtitleserver.SubtitleServer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleDownloadDialogTest {
    /**
     * A one-cue SRT body; the download test compares the saved file's text with it exactly.
     */
    private static final String TEXT = "1\n00:00:01,000 --> 00:00:02,000\nHello\n";
    private SubtitleServer server;
    private SubtitleDownloadDialog dialog;
    private String video;

    @Before
    public void setUp() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "server");
        // The video's content is all zero bytes. The hash search in the first test reads this
        // file.
        FileUtils.writeByteArrayToFile(new File(folder, "Star.Movie.mp4"), new byte[70000]);
        FileUtils.writeStringToFile(new File(folder, "Star.Movie.eng.srt"), TEXT, "UTF-8");
        // A second subtitle whose name does not match the video, so each search must return
        // exactly one hit.
        FileUtils.writeStringToFile(new File(folder, "Other.Film.eng.srt"), "x", "UTF-8");
        // Port 0 lets the server take a free port, and getUrl then gives the address to store.
        server = new SubtitleServer(folder, "127.0.0.1", 0);
        server.start();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(a).edit()
                .putString(SubtitleDownloadDialog.PREF_SERVER_URL, server.getUrl()).commit();
        // The static path is set before show, so the dialog has it when it is created.
        video = SubtitleDownloadDialog.videoPath = new File(folder, "Star.Movie.mp4").getPath();
        dialog = new SubtitleDownloadDialog();
        dialog.show(a.getSupportFragmentManager(), "sub");
        // Runs the show transaction now, so the dialog's views exist before the tests touch them.
        a.getSupportFragmentManager().executePendingTransactions();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp.
        server.stop();
    }

    @Test
    public void searchesByTheNameFromTheFileElseByTheVideoHash() {
        // With the name field as the dialog filled it, the name search finds the one matching
        // subtitle.
        List<SubtitleInfo> byName = dialog.new SearchTask().doInBackground(video);
        assertEquals(1, byName.size());
        assertEquals("Star.Movie.eng.srt", byName.get(0).getFileName());

        // Three characters are too few for a name, so the video file's hash is searched.
        dialog.nameInput.setText("abc");
        List<SubtitleInfo> byHash = dialog.new SearchTask().doInBackground(video);
        assertEquals(1, byHash.size());
        assertEquals("Star.Movie.eng.srt", byHash.get(0).getFileName());
    }

    @Test
    public void downloadReplacesTheOldSubtitleWhereThePlayerLooks() throws Exception {
        // An older downloaded subtitle with the _dwn suffix sits in the subtitle folder. After the
        // download, findSubtitle must return the new file instead.
        File old = new File(Environment.getExternalStorageDirectory(), "subtitle/Star.Movie.mp4_dwn.srt");
        FileUtils.writeStringToFile(old, "old", "UTF-8");
        SubtitleInfo info = dialog.new SearchTask().doInBackground(video).get(0);

        SubtitleDownloadDialog.DownloadTask task = dialog.new DownloadTask(info, video);
        // onPreExecute is run by hand before doInBackground, in the order the task itself would
        // use.
        task.onPreExecute();
        assertTrue(task.doInBackground());

        String found = MediaUtils.findSubtitle(video);
        // The new file is named after the full video file name plus .srt.
        assertEquals("Star.Movie.mp4.srt", new File(found).getName());
        assertEquals(TEXT, FileUtils.readFileToString(new File(found), "UTF-8"));
    }

    @Test
    public void aSearchFindingNothingSaysSo() {
        // An empty result list is handed straight to onPostExecute.
        dialog.new SearchTask().onPostExecute(new ArrayList<>());
        assertEquals(View.VISIBLE, dialog.warningText.getVisibility());
        assertEquals("No subtitles found", dialog.warningText.getText().toString());
    }
}
