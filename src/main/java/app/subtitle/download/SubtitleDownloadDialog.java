/*
 * Lets the user search the subtitle service for a video and save one chosen subtitle to the
 * subtitle folder on external storage. The view holds a name box, a language spinner and a result
 * list. OK starts a SearchTask, and tapping a result calls startDownload, which runs a
 * DownloadTask. Both tasks share the dialog's single client, which the first search creates and
 * logs in, along with the language code and query flag that the UI listeners set. Starting a task
 * first cancels the unfinished previous one of the same kind. A finished download posts an event
 * and removes the dialog, and teardown cancels pending tasks and runs a LogoutTask.
 */
package app.subtitle.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import app.albums.ui.BaseDialogFragment2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.ItemClickSupport;
import app.subtitle.download.adapter.SubtitleAdapter;
import app.mediautil.MusicUtils;
import audio.NetworkStateChecker;

import org.greenrobot.eventbus.EventBus;

import com.github.wtekiela.opensub4j.api.OpenSubtitlesClient;
import com.github.wtekiela.opensub4j.impl.OpenSubtitlesClientImpl;
import com.github.wtekiela.opensub4j.response.SubtitleFile;
import com.github.wtekiela.opensub4j.response.SubtitleInfo;
import com.pelnotra.player.mp3player.white.R;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class SubtitleDownloadDialog extends BaseDialogFragment2 {

    public SubtitleAdapter adapter;
    public EditText nameInput;
    public ProgressBar progressBar;
    public TextView warningText;
    /**Video Path**/
    public static String videoPath;
    public ImageView clearButton;
    /**
     * True once the name box holds more than three characters; it chooses a name search over a
     * file search, and decides whether OK hides the keyboard.
     */
    public Boolean hasQuery = Boolean.FALSE;

    /**
     * Null until the first SearchTask logs in; that task stores the client here, and downloads and
     * LogoutTask then reuse it.
     */
    public OpenSubtitlesClient client;

    public SearchTask searchTask;
    public DownloadTask downloadTask;

    /**
     * ISO 639-2 code sent with the login and with every search; the spinner replaces it.
     */
    public String code = "eng";

    /**
     * Preference holding the address of the subtitle server; without it the client calls the
     * service's own address. Runs and tests on this machine point it at the local stand-in
     * (stubs/subtitleserver).
     */
    public static final String PREF_SERVER_URL = "subtitle_server";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
          Retain this fragment across configuration changes.
         */
        setRetainInstance(true);
        // The adapter lives in the retained instance, so a view rebuilt after a configuration
        // change reuses it and its results; null items mean an empty list.
        adapter = new SubtitleAdapter(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Called to ask the fragment to create its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflaterpin, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflaterpin.inflate(R.layout.dia_subtle_down, container, false);
        warningText = view.findViewById(R.id.txt_warn);
        progressBar = view.findViewById(R.id.progressBar2);
        RecyclerView recyclerView = view.findViewById(R.id.rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        nameInput = view.findViewById(R.id.txt_name);
        // The watcher is added after this call, so the prefilled title does not set hasQuery;
        // until the user edits the box, searches go by the file.
        nameInput.setText(MusicUtils.getTitleFromPath(videoPath));
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Search by the typed name only once it is longer than three characters
                if (s == null || s.length() <= 3) {
                    // For example, "Up" (2 characters) gives false and a file search, while
                    // "Alien" (5 characters) gives true and a name search.
                    hasQuery = false;
                } else hasQuery = true;

            }
        });

        clearButton = view.findViewById(R.id.img_cleartxt);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
                hasQuery = false;
            }
        });

        ItemClickSupport.get(recyclerView).clickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View view) {

                SubtitleInfo subtitleInfo = null;

                try {
                    if (client != null) {
                        // The position indexes the list the adapter currently shows; items are
                        // null before any search and after a language change.
                        if (adapter.items != null) subtitleInfo = adapter.items.get(position);
                        startDownload(SubtitleDownloadDialog.this, subtitleInfo, videoPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Indexed by spinner position, so its codes must be in the same order as the spinner's
        // entries.
        final TypedArray langValues = getResources().obtainTypedArray(R.array.sub_vals);

        Spinner spin = view.findViewById(R.id.spinner_lang);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String lang_code = langValues.getString(position);
                code = getISO3Code(lang_code);
                // The shown results belong to the previous language, so they are dropped; the next
                // OK search uses the new code.
                adapter.items = null;
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        getDialog().setTitle(R.string.downsub);

        Button ok = view.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasQuery) {
                    ((InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                }
                String path = videoPath;
                if (!isConnected(getContext())) {
                    Toast.makeText(getContext(), R.string.no_connetn, Toast.LENGTH_LONG).show();
                    return;
                }
                // A new task is made per click because an AsyncTask runs only once; cancelling the
                // unfinished earlier search keeps its onPostExecute from posting stale results
                // over the new ones.
                if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                    searchTask.cancel(true);
                }
                searchTask = new SearchTask();
                searchTask.execute(path);
            }
        });
        Button cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLifecycleActivity().getSupportFragmentManager().beginTransaction().remove(SubtitleDownloadDialog.this).commit();
            }
        });
        return view;
    }

    /**
     * Returns the ISO 639-2 code of the given two-letter language code, or an empty string if no locale matches.
     */
    String getISO3Code(String language) {
        // For example, "en" matches the first available locale whose language is "en" and gives
        // "eng"; a code no locale has, such as "xx", returns "", which then becomes the search
        // language.
        for (Locale locale : Locale.getAvailableLocales()) {
            if (language.equals(locale.getLanguage())) {
                return locale.getISO3Language();
            }
        }
        return "";
    }

    /**
     * Only unfinished tasks are cancelled and forgotten; a finished task stays referenced until it
     * is replaced.
     */
    public final void cancelTasks() {
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        cancelTasks();
        // Logout is a network call, so it runs on a background task; that task reads the client
        // when it runs, not at this point.
        new LogoutTask(this).execute();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        cancelTasks();
        new LogoutTask(this).execute();
        super.onDestroy();
    }

    public class SearchTask extends AsyncTask<String, Boolean, List<SubtitleInfo>> {

        SearchTask() {
        }

        @Override
        protected List<SubtitleInfo> doInBackground(String... strings) {

            try {
                // The default endpoint is the service's XML-RPC address over HTTPS on port 443; a
                // stored preference value, when present, replaces the whole URL.
                URL FILEURL = new URL("https", "api.opensubtitles.org", 443, "/xml-rpc");
                String serverUrl = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(PREF_SERVER_URL, null);
                if (serverUrl != null) FILEURL = new URL(serverUrl);

                // The client field is assigned only after login succeeds, so a failed login leaves
                // it null and the next search tries again.
                if (client == null) {
                    OpenSubtitlesClient newClient = new OpenSubtitlesClientImpl(FILEURL);
                    // Logs in with an empty user name and password, the current language code and
                    // a fixed user-agent string.
                    newClient.login("", "", code, "technosub v1");
                    client = newClient;
                }

                String path = strings[0];
                File file = new File(path);
                String key = String.valueOf(file.hashCode());
                String key_length = String.valueOf(file.length());

                String name = nameInput.getText().toString();
                // A name search passes the typed text with empty extra fields; otherwise the
                // library searches by the video file itself. Any exception or error ends in null.
                return hasQuery ? client.searchSubtitles(code, name, "", "") : client.searchSubtitles(code, file);

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<SubtitleInfo> result) {
            super.onPostExecute(result);

            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
            if (isCancelled()) return;

            try {

                warningText.setVisibility(result != null ? View.GONE : View.VISIBLE);
                // This second call sets the final state: the warning is visible only for a
                // non-null, empty result, and a null result hides it.
                warningText.setVisibility((result != null && result.size() < 1) ? View.VISIBLE : View.GONE);

                // A failed or empty search leaves the list as cleared by onPreExecute.
                if (result == null || result.size() < 1) return;
                adapter.items = result;
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SubtitleDownloadDialog.this.progressBar.setVisibility(View.VISIBLE);
            // Clears the old results so they cannot be tapped while the search runs.
            adapter.items = null;
            adapter.notifyDataSetChanged();
        }
    }


    public class DownloadTask extends AsyncTask<String, Boolean, Boolean> {

        /**
         * The chosen result and the video path, used to name the saved file and the files to
         * delete first.
         */
        public SubtitleInfo subtitleInfo;
        public String filePath;

        public DownloadTask(SubtitleInfo subtitleInfo, String filePath) {
            this.subtitleInfo = subtitleInfo;
            this.filePath = filePath;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                // Cancellation is checked before and after the network call, so a task replaced in
                // the meantime writes nothing.
                if (isCancelled()) return null;
                List<SubtitleFile> subtitleFileList = client.downloadSubtitles(subtitleInfo.getSubtitleFileId());
                if (isCancelled()) return null;
                String name = subtitleInfo.getFileName();
                String title = subtitleInfo.getFormat();
                // Only the first returned file is used; an empty list throws and is caught, giving
                // the failure toast. It is saved as <subtitle folder>/<video file name>.<format>,
                // where MediaUtils.findSubtitle looks for it.
                String text = subtitleFileList.get(0).getContent().getContent();
                // Commons IO's writeStringToFile creates any missing parent folders, so this
                // folder need not exist yet.
                File dirs = new File(Environment.getExternalStorageDirectory() + "/subtitle");
                // For example, a video at /sdcard/Movies/clip.mp4 with format srt is saved as
                // <storage>/subtitle/clip.mp4.srt, keeping the video's own extension.
                FileUtils.writeStringToFile(new File(dirs, FilenameUtils.getName(filePath) + "." + title), text, "UTF-8");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Failure is signalled by null rather than false; onPostExecute treats anything but
            // TRUE as failure.
            return null;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {
                if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
                if (isCancelled()) return;
                // The string event is posted on both success and failure, before the toast is
                // shown.
                EventBus.getDefault().post("subtitle_dwmld");
                if (Boolean.TRUE.equals(result)) {
                    Toast.makeText(SubtitleDownloadDialog.this.getContext(), R.string.subtle_downlded, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SubtitleDownloadDialog.this.getContext(), R.string.no_service, Toast.LENGTH_LONG).show();
                }
                // The dialog closes itself after every download attempt that was not cancelled.
                getLifecycleActivity().getSupportFragmentManager().beginTransaction().remove(SubtitleDownloadDialog.this).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SubtitleDownloadDialog.this.progressBar.setVisibility(View.VISIBLE);
            String path = filePath;
            File dirs = new File(Environment.getExternalStorageDirectory() + "/subtitle");

            // Remove previously saved subtitles of this video
            try {
                // Runs on the main thread before the download; for clip.mp4 it deletes
                // clip.mp4_dwn.srt, clip.mp4.srt, clip.mp4.ssa and so on, so only the newly
                // written file remains.
                String ext[] = {"_dwn.srt", ".srt", ".ssa", ".ass", ".scc", ".stl", ".ttml", ".txt", ".smi"};
                for (String ex : ext) {

                    File exist = new File(dirs + "/" + FilenameUtils.getName(path) + ex);
                    if (exist.exists()) exist.delete();


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both the search and download paths call this first and show the no-connection toast when it
     * returns false.
     */
    static boolean isConnected(Context context) {
        return new NetworkStateChecker(context).isNetworkAvailable();
    }

    /**
     * Static, so it takes the dialog explicitly; the task is built as that dialog's inner instance
     * so it uses the dialog's client and progress bar. An unfinished earlier download is cancelled
     * before the new one starts.
     */
    public static void startDownload(SubtitleDownloadDialog dialog, SubtitleInfo info, String vpath) {
        Context context = dialog.getContext();

        if (!isConnected(context)) {
            Toast.makeText(dialog.getContext(), R.string.no_connetn, Toast.LENGTH_LONG).show();
            return;
        }

        if (dialog.downloadTask != null && dialog.downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            dialog.downloadTask.cancel(true);
        }
        dialog.downloadTask = dialog.new DownloadTask(info, vpath);
        dialog.downloadTask.execute();
    }
}
