/*
 * Search screen for the local media library. Each change to the toolbar search text cancels the
 * pending search and, unless the text is blank, starts a SearchTask on a single background thread.
 * The task builds one mixed list: a header string, then matching songs, albums and artists. It
 * hands that list to the adapter on the main thread. Touching the list hides the keyboard. The
 * activity binds to the playback service in onCreate and unbinds in onDestroy. Metadata-change
 * events refresh the ids the adapter uses to mark the playing item.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.utils.AppUtils;
import util.graphics.color.ColorUtils;

import app.mediautil.MusicUtils;
import com.pelnotra.player.mp3player.white.MyApplication;
import app.mediautil.PlaybackRemote;
import com.pelnotra.player.mp3player.white.R;
import app.ui.adapter.MediaListAdapter;
import app.albums.ui.DetailsFragment;
import app.model.AlbumInfo;
import app.model.ArtistInfo;
import app.model.SongInfo;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;

public class Activity_search extends Act_Eventbus_compat implements  ServiceConnection {
    public String query;
    public MediaListAdapter adapter;
    /**
     * A single thread runs searches one at a time in the order submitted, so a newer query's task
     * never overlaps an older one.
     */
    public final Executor searchExecutor = Executors.newSingleThreadExecutor();
    @Nullable
    public AsyncTask searchTask = null;
    /**
     * List shown when the query is blank.
     */
    public List<Object> results = Collections.emptyList();
    public RecyclerView recyclerView;
    /**
     * Static, so it holds the remote interface from the most recent onServiceConnected of any
     * instance.
     */
    public static PlaybackRemote musicService;
    public com.readystatesoftware.systembartint.SystemBarTintManager tintManager;

    public MusicUtils.ServiceToken playerListener;
    /**
     * Guard so repeated DOWN and MOVE events call the input method manager only once per gesture;
     * ACTION_UP resets it and hides once more.
     */
    public boolean keyboardHidden = false;

    /**
     * Hides the soft keyboard for the window that owns the touched view, at most once until
     * keyboardHidden is reset.
     */
    public void hideKeyboard(View view) {
        if (keyboardHidden) return;
        keyboardHidden = true;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * A null bucketname does nothing. If the container already holds a DetailsFragment it is
     * reused through loadCursor, and title and imageuri are then ignored. Otherwise a new
     * DetailsFragment gets the arguments, with imageuri always stored as null, and goes on the
     * back stack so Back returns to the results. Any exception from the transaction is printed and
     * swallowed.
     */
    public void showSubFragment(String bucketname,  int type, String title, String imageuri) {
        if (bucketname == null)
            return;

        try {
        FragmentManager mgr = getSupportFragmentManager();
        Fragment frag = mgr.findFragmentById(R.id.container_body);
            if (frag != null && frag instanceof DetailsFragment) {
                ((DetailsFragment) frag).loadCursor(bucketname,  type);
            } else {
                FragmentTransaction trans = mgr.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("bucketname", bucketname);
                bundle.putString("title", title);
                bundle.putString("imageuri", null);
                bundle.putInt("type", type );
                frag = new DetailsFragment();
                frag.setArguments(bundle);
                trans.replace(R.id.container_body, frag, "frSub");
                trans.addToBackStack("detailfrag");
                trans.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Asks the inherited ad holder to load an ad again after rotation or another configuration
        // change.
        super.onConfigurationChanged(newConfig); adHolder.loadAd();
    }

    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView, or the views inflate
        // with the default theme.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isnightMode = preferences.getBoolean("key_blk_thme", false);
        if (isnightMode) {
            setTheme(R.style.AppThemeBlack);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MediaListAdapter(this);
        // Takes the secondary color MyApplication holds now; lines below refresh that value from
        // preferences only after the adapter is set up.
        int secondaryColor = MyApplication.secondaryColor;
        if (adapter.highlightColor != secondaryColor) {
            adapter.highlightColor = secondaryColor;
        }
        recyclerView.setAdapter(adapter);
        // Returns false so the RecyclerView still receives each event for scrolling and item
        // clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideKeyboard(view);
                        break;
                    case MotionEvent.ACTION_UP: {
                        keyboardHidden = false;
                        hideKeyboard(view);
                    }
                    break;
                    case MotionEvent.ACTION_MOVE:
                        hideKeyboard(view);
                        break;
                }
                return false;
            }
        });
        try {
            // Makes the status bar translucent, then pads the content by the system bar insets so
            // the toolbar is not drawn under it. On failure tintManager may stay null, hence the
            // check before tinting.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);

            com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            findViewById(android.R.id.content).setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both colors fall back to colorPrimary when no value is stored.
        int color = preferences.getInt(getString(R.string.key_primarycolor), ContextCompat.getColor(this, R.color.colorPrimary));
        int highlite = preferences.getInt(getString(R.string.key_secondarycolor), ContextCompat.getColor(this, R.color.colorPrimary));

        MyApplication.primaryColor = color;
        MyApplication.secondaryColor = highlite;
        ColorDrawable cd = new ColorDrawable(color);
        getSupportActionBar().setBackgroundDrawable(cd);
        getSupportActionBar().setElevation(0);
        if (tintManager != null) {
            // Status bar tint is the toolbar color darkened by 0.2.
            tintManager.setTintColor(ColorUtils.darken(color, 0.2));
        }

        // The returned token is kept so onDestroy can unbind.
        playerListener = MusicUtils.bindToService(this, this);
        adHolder.loadAd();

    }

    /**
     * Background search over songs, albums and artists for the first keyword; its result replaces
     * the adapter's items.
     */
    public class SearchTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            // params is the String[] passed to executeOnExecutor; only element 0 is used.
            String[] keywords = (String[]) params;
            // Capacity 27 is 10 songs plus 7 albums plus 7 artists, plus 3 header strings.
            ArrayList list = new ArrayList(27);

            try {
                {
                    List<SongInfo> songs = AppUtils.searchSongs(Activity_search.this, keywords[0], 10);
                    if (!songs.isEmpty()) {
                        list.add(getString(R.string.songs));
                        list.addAll(songs);
                    }
                    // Cancellation is checked between queries so a replaced search stops early;
                    // the null result is not delivered, because AsyncTask skips onPostExecute for
                    // a cancelled task.
                    if (isCancelled()) return null;
                }

                {
                    List<AlbumInfo> albums = AppUtils.searchAlbums(Activity_search.this, keywords[0], 7);
                    if (!albums.isEmpty()) {
                        list.add(getString(R.string.album));
                        list.addAll(albums);
                    }
                    if (isCancelled()) return null;
                }

                {
                    List<ArtistInfo> artists = AppUtils.searchArtists(Activity_search.this, keywords[0], 7);
                    if (!artists.isEmpty()) {
                        list.add(getString(R.string.artist));
                        list.addAll(artists);
                    }
                }

                // When nothing matched, the list holds a single "no songs" string.
                if (list.size() == 0) {
                    list.add(getString(R.string.nosongs));
                }

            } catch (Exception e) {
                // On an exception, whatever was collected so far is still returned.
                e.printStackTrace();
            }

            return list;
        }

        @Override
        public void onPostExecute(Object o) {
            ArrayList ret = (ArrayList) o;
            super.onPostExecute(ret);
            searchTask = null;

            if (ret != null) {
                adapter.items = ret;
                adapter.notifyDataSetChanged();
            }
        }

    } // class SearchTask


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView sv = (SearchView) menu.findItem(R.id.search).getActionView();

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the default handling; searches are driven only
                // by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (s == null) return true;
                // Text equal to the last handled query starts no new search.
                if (s.equals(query)) return true;

                if (searchTask != null) {
                    // cancel(false) does not interrupt a running query; the task stops at its next
                    // isCancelled check and its result is dropped.
                    searchTask.cancel(false);
                    searchTask = null;
                }

                query = s;

                // Whitespace-only text, for example "  ", trims to "" and empties the list without
                // searching.
                if (query.trim().equals("")) {
                    // Display empty screen.
                    results.clear();
                    adapter.items = results;
                    adapter.notifyDataSetChanged();
                } else {
                    searchTask = new SearchTask().executeOnExecutor(searchExecutor, new String[]{query});
                }
                return true;
            }
        });
        // Expands the search field at once instead of showing only its icon.
        sv.setIconified(false);
        return true;
    }

    @Override
    public void onDestroy() {
        // Cancels an unfinished search so its result is not applied to a destroyed activity, then
        // releases the service binding.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(false);
        }
        if (playerListener != null) MusicUtils.unbindFromService(playerListener);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Only the metadata-changed event refreshes the current album, artist
     * and track ids, and redraws the list so the playing item is highlighted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {

        if (event != null && event.equals("com.android.music.metachanged_aby")) {
            if (adapter != null) {
                adapter.currentAlbumId = MusicUtils.getCurrentAlbumId();
                adapter.currentArtistId = MusicUtils.getCurrentArtistId();
                adapter.currentTrackId = MusicUtils.getCurrentAudioId();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            //respond to menu item selection
            case android.R.id.home:
                // The activity finishes, and the item is still passed to super.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Converts the binder into the remote playback interface stored in the static field.
        musicService = PlaybackRemote.PlaybackStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Losing the playback service closes the search screen.
        finish();
    }
}
