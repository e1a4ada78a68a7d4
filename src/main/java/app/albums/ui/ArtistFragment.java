/*
 * Shows the device's artists in a list, lets the user select several at once for a batch song
 * action, and opens an artist's detail screen on a plain tap. A CursorLoadTask fetches the library
 * cursor in the background and hands it to the adapter. The same loader reruns after a sort change
 * or a "filedel" event. A long press starts an ActionMode, and taps then toggle positions in
 * selectedPositions. The fragment and the adapter both read that list, the title count is built
 * from it, and it is cleared when the mode ends. Because the instance is retained, the cursor and
 * selection survive a configuration change, and onSaveInstanceState plus onViewCreated reopen the
 * ActionMode if it was active.
 */
package app.albums.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.util.CompatUtils;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.ui.adapter.ArtistAdapter;
import audio.ItemClickSupport;
import org.greenrobot.eventbus.Subscribe;

public class ArtistFragment extends EventFragment implements ArtistAdapter.OnArtistClickListener {
    public final String tag = getClass().getSimpleName();
    public ArtistAdapter adapter;
    public RecyclerView recyclerView;
    public ActionMode actionMode;
    /**
     * The same list object is passed into the adapter constructor in onCreate, so it must be
     * changed in place, never reassigned.
     */
    public ArrayList<Integer> selectedPositions;
    /**
     * Set only after a non-null cursor is swapped in, so a retained instance skips the reload in
     * onViewCreated.
     */
    public boolean loaded;
    public boolean allSelected = false;
    public CursorLoadTask loadTask;
    public ProgressBar progressBar;
    /**
     * Ensures the progress bar is shown only for the first load; later reloads keep the current
     * list visible while they run.
     */
    public boolean loadingShown = false;

    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            // Turns the selected rows into artist id strings, resolves them to song ids and runs
            // the chosen menu action on them. Any exception is printed and the click still counts
            // as handled.
            try {
                RecyclerView.Adapter adapt = recyclerView.getAdapter();
                Cursor cursor = ((ArtistAdapter) adapt).cursor;
                if (cursor != null) {
                    String[] paths = MusicUtils.getIdStringsAtPositions(cursor, selectedPositions, 100);
                    long[] ids = MusicUtils.getSongIdsByArtistOrAlbum(getContext(), paths, 100);
                    MusicUtils.handleAction(getLifecycleActivity(), ids, item.getItemId(), false, new MusicUtils.ActionCallback() {
                        @Override
                        public void onResult(int count) {
                            // Finishing the mode triggers onDestroyActionMode, which clears the
                            // selection and redraws the list.
                            if (mode != null) {
                                mode.finish();
                            }
                        }
                    });
                }
            } catch (Exception e) { e.printStackTrace();

            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.frag_action_mod, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing this reference sends later item taps back to opening artist detail instead
            // of toggling selection.
            actionMode = null;
            if (selectedPositions != null) {
                selectedPositions.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                MenuItem Item = menu.findItem(R.id.action_selectall);
                CheckBox checkBox = (CheckBox) Item.getActionView();
                // The listener is detached before setChecked so that restoring the box state does
                // not fire it and wipe the selection.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(allSelected);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compbox, boolean checked) {
                        allSelected = checked;
                        selectedPositions.clear();
                        if (checked) {
                            // The loop body is empty: CompatUtils.addAndAdvance both records the
                            // index and returns the next value of i.
                            for (int i = 0, count = adapter.getItemCount(); i < count; i = CompatUtils.addAndAdvance(i, selectedPositions, i, 1)) {}
                        }
                        actionMode.setTitle(selectedPositions.size() + " " + getString(R.string.selected));
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Flips one position in or out of the selection and refreshes the title, e.g. "3 " plus the
     * selected string. Removing any row while all were selected drops allSelected and invalidates
     * the mode so the select-all box unchecks. It assumes actionMode is non-null.
     */
    public static void toggleSelection(ArtistFragment fragment, int position) {
        if (fragment.selectedPositions.contains(position)) {
            // Boxing matters here: with selection [2, 5] and position 5, remove(Integer 5) deletes
            // the value 5, while remove(5) would treat it as an index and throw.
            fragment.selectedPositions.remove(Integer.valueOf(position));
            if (fragment.allSelected) {
                ActionMode g = fragment.actionMode;
                if (g != null) {
                    fragment.allSelected = false;

                    g.invalidate();
                }
            }
        } else {
            fragment.selectedPositions.add(position);
        }
        fragment.actionMode.setTitle(fragment.selectedPositions.size() + " " + fragment.getString(R.string.selected));
    }

    /**
     * Clears loadTask only when a task was still running, so a finished task stays referenced for
     * the isTaskFinished check in onMessageEvent.
     */
    public final void cancelLoad() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public final void startLoad() {
        // A superseded task is cancelled, not awaited; its onPostExecute sees isCancelled and does
        // not swap its cursor in, so only the newest load reaches the adapter.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new CursorLoadTask();
        loadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its adapter, cursor and selection list, across configuration
        // changes, which is what makes the loaded check in onViewCreated effective.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        selectedPositions = new ArrayList<>();
        adapter = new ArtistAdapter(getLifecycleActivity(), null, selectedPositions);
        adapter.listener = this;
        int clr = MyApplication.themeColor;
        if (adapter.highlightColor != clr) {
            adapter.highlightColor = clr;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_artist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle se) {
        View view = inflater.inflate(R.layout.fragm_album,parent,false);
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setAdapter(adapter);
        progressBar = view.findViewById(R.id.progressBar2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);
        ItemClickSupport.get(recyclerView).clickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View itemView) {
                if (actionMode != null) {
                    toggleSelection(ArtistFragment.this, position);
                    ((ArtistAdapter) recyclerView.getAdapter()).notifyItemChanged(position);
                } else if(getLifecycleActivity() instanceof MainActivity) {
                    String artistId = adapter.getArtistIdAt(position);
                    String artistName;
                    try {
                        Cursor cursor = adapter.cursor;
                        // If there is no cursor or the position is out of range, artistName falls
                        // back to an empty string and the detail screen still opens.
                        if (cursor != null && cursor.moveToPosition(position)) {
                            artistName = cursor.getString(cursor.getColumnIndex("artist"));
                        } else {
                            artistName = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        artistName = "";
                    }
                    ((MainActivity) getLifecycleActivity()).showBucketDetail(
                            artistId, 100, true, artistName ,null);
                }
            }
        };

        ItemClickSupport.get(recyclerView).longClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, int position, View v) {
                // Returning false while a mode is active leaves the long press unconsumed and adds
                // no selection.
                if (actionMode != null) {
                    return false;
                }
                actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionModeCallback);

                if (selectedPositions != null) {
                    toggleSelection(ArtistFragment.this, position);
                    ((ArtistAdapter) recyclerView.getAdapter()).notifyItemChanged(position);
                }
                MediaUtils.tintActionBar(getLifecycleActivity());
                return true;
            }
        };

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Swallow the back key while an action mode is active
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionMode != null) {
                        return true;
                    }
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        cancelLoad();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancelLoad();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String str) {
        if (str != null) {
            // Events that arrive while a load is running are dropped, including a "filedel" that
            // would have triggered another reload.
            if (!MediaUtils.isTaskFinished(loadTask))
                return;
            if (str.equals("filedel")) {
                startLoad();
            } else if (str.equals("thmclr")) {
                if (adapter != null) {
                    int clr = MyApplication.themeColor;
                    if (adapter.highlightColor != clr) {
                        adapter.highlightColor = clr;
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (str.equals("com.android.music.metachanged_aby")) {
                if (adapter != null) {
                    adapter.currentArtistId = MusicUtils.getCurrentArtistId();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each sort entry saves its order clause together with its own menu item id, so
     * onPrepareOptionsMenu can check that item later, and then reloads. The asc entry flips only
     * the direction of the saved order.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_artist:
                MusicUtils.saveSortOrder(getLifecycleActivity(), 100, MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE ", item.getItemId());
                startLoad();
                return true;
            case R.id.action_asc:
                MusicUtils.toggleSortOrder(getLifecycleActivity(), 100);
                startLoad();
                return true;
            case R.id.action_defaulto:
                String cluase = MediaStore.Audio.Artists.ARTIST_KEY;
                MusicUtils.saveSortOrder(getLifecycleActivity(), 100, cluase, item.getItemId());
                startLoad();
                return true;
            case R.id.action_songsn:
                cluase = MediaStore.Audio.Artists.NUMBER_OF_TRACKS;
                MusicUtils.saveSortOrder(getLifecycleActivity(), 100, cluase, item.getItemId());
                startLoad();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            MenuItem Item = menu.findItem(R.id.action_asc);
            Item.setChecked(MusicUtils.isSortAscending(getContext(), 100));
            // Checks whichever item id was last saved by onOptionsItemSelected; if that item is
            // not in the menu, the null result throws and the exception is printed.
            Item = menu.findItem(MusicUtils.getSavedItemId(getLifecycleActivity(), 100));
            Item.setChecked(true);
        } catch (Exception e) { e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Saves only whether the mode was open; the selected positions live on in the retained
            // fragment.
            outState.putBoolean("actnmd", actionMode != null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!loaded) {
            startLoad();
        }
        if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
            actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionModeCallback);
            MediaUtils.tintActionBar(getLifecycleActivity());
        }
    }

    public class CursorLoadTask extends AsyncTask<Object,Object,Object> {

        public CursorLoadTask() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!loadingShown) {
                progressBar.setVisibility(View.VISIBLE);
                loadingShown = true;
            }
        }

        @Override
        public Object doInBackground(Object... params) {
            // Runs off the main thread and returns the cursor sorted by the saved order and
            // direction; a null result leaves the old cursor in place.
            return MusicUtils.getLibraryCursor(getLifecycleActivity(), 100);
        }

        @Override
        public void onPostExecute(Object cursor) {
            super.onPostExecute(cursor);
            // The bar is hidden even for a cancelled task, since a replacement load would not show
            // it again.
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (!isCancelled()) {
                if (cursor != null) {
                    adapter.swapCursor((Cursor) cursor);
                    loaded = true;
                }
            }
        }
    }
}
