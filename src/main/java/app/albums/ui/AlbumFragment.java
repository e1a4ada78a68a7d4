/*
 * Shows the album library in a RecyclerView, as a grid or a list depending on a saved preference,
 * and lets the user select albums for bulk actions. An AlbumLoadTask fetches a library cursor on a
 * background thread and swaps it into the AlbumAdapter2. The sort and layout menu choices save a
 * preference and then reload. A long press starts a support action mode; while it is open, taps
 * toggle adapter positions in selectedIds, the same list handed to the adapter. The action
 * callback turns those positions into song ids for MusicUtils.handleAction. String events from the
 * event bus trigger reloads, theme recolouring or now-playing highlight updates.
 */
package app.albums.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import audio.ItemClickSupport;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.ui.adapter.AlbumAdapter2;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends EventFragment implements AlbumAdapter2.OnAlbumClickListener {

    public final String tag = getClass().getSimpleName();
    public AlbumAdapter2 adapter;
    public RecyclerView recyclerView;
    /**
     * Guards onPreExecute so the progress bar is only made visible while this is false. This class
     * only ever sets it to true.
     */
    public boolean loading = false;
    /**
     * Holds the most recent load. cancelLoad and loadAlbums cancel it while it is pending or
     * running, and onMessageEvent ignores events until it has finished.
     */
    public AlbumLoadTask loadTask;
    public ProgressBar progressBar;
    /**
     * Holds adapter positions, not album ids, in the order they were picked. The same instance is
     * passed to the adapter in onCreate and is emptied when the action mode ends.
     */
    public ArrayList<Integer> selectedIds;
    public TextView emptyText;
    public ActionMode actionMode;
    /**
     * Mirrors the select-all checkbox in the action mode menu. toggleSelection resets it when a
     * position is deselected, so the next onPrepareActionMode shows the box unchecked.
     */
    public boolean selectAll = false;

    public AlbumFragment() {
    }


    /**
     * Cancels a pending or running load with interruption and drops the reference. A task that has
     * already finished is kept, not nulled.
     */
    public final void cancelLoad() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Only the grid depends on the column count, so the existing GridLayoutManager gets a new span
     * count instead of being replaced. The cast relies on setupLayoutManager having installed a
     * grid manager whenever isAlbumGrid returns true.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //reset the span count
        if (MediaUtils.isAlbumGrid(getContext(), 101)) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanCount(MediaUtils.getColumnCount(getLifecycleActivity()));
        }
    }

    /**
     * setRetainInstance keeps this fragment instance across configuration changes, so the adapter
     * and selection list built here outlive view recreation. The adapter starts with a null cursor
     * until the first load swaps one in, and its highlight colour is synced to the current theme
     * colour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        selectedIds = new ArrayList<>();
        adapter = new AlbumAdapter2(getLifecycleActivity(), null, selectedIds);
        adapter.clickListener = this;
        if (adapter.highlightColor != MyApplication.themeColor) {
            adapter.highlightColor = MyApplication.themeColor;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The checked states of these entries are set later, in onPrepareOptionsMenu.
        inflater.inflate(R.menu.menu_album, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is made focusable in touch mode and given focus so that its key listener
        // receives key events at all.
        View root = inflater.inflate(R.layout.fragm_album, container, false);
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // swallow back presses while the action mode is active
                return keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN && actionMode != null;
            }
        });
        return root;
    }


    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        // Views are looked up on every view creation because the retained instance outlives its
        // views. The layout manager and both click handlers are then attached to the new
        // RecyclerView.
        super.onViewCreated(v, savedInstanceState);


        emptyText = v.findViewById(R.id.txt_warn);
        recyclerView = v.findViewById(R.id.rv);
        progressBar = v.findViewById(R.id.progressBar2);

        setupLayoutManager();

        ItemClickSupport.get(recyclerView).clickListener =
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, int position, View v) {

                        // In action mode a tap only edits the selection. Only the changed row is
                        // redrawn, so its highlight follows selectedIds.
                        if (actionMode != null) {
                            // adding or removing selection if action mode is active
                            toggleSelection(position);
                            // notify adapter about change
                            adapter.notifyItemChanged(position);
                            return;
                        }


                        // Only a MainActivity host can open the album detail; under any other
                        // host, a tap outside action mode does nothing.
                        if (getLifecycleActivity() instanceof MainActivity) {
                            String bucketId = adapter.getAlbumIdAt(position);
                            String name;
                            // The album name is read from the adapter cursor at the tapped row. If
                            // the cursor is null, cannot move there, or the column lookup throws,
                            // it falls back to an empty string so the detail screen still opens.
                            try {
                                Cursor cursor = adapter.cursor;
                                if (cursor != null && cursor.moveToPosition(position)) {
                                    name = cursor.getString(cursor.getColumnIndex("album"));
                                } else {
                                    name = "";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                name = "";
                            }
                            ((MainActivity) getLifecycleActivity()).showBucketDetail(
                                    bucketId, 101, true, name, null);
                        }
                    }
                };


        //initialize ClickListeners
        ItemClickSupport.get(recyclerView).longClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {


                // No second action mode is started while one is open, and the long press is
                // reported as unhandled.
                if (actionMode != null) {
                    return false;
                }
                // start the CAB using the action mode callback
                actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionCallback);

                // actionMode must already be assigned here because toggleSelection sets its title.
                // The long-pressed item becomes the first selected position.
                if (selectedIds != null) {
                    toggleSelection(position);
                    adapter.notifyItemChanged(position);
                }

                MediaUtils.tintActionBar(getLifecycleActivity());
                return true;
            }

        };



        // registered is set only after a load delivers a cursor, so a view recreated on the
        // retained instance reuses the adapter's existing cursor instead of querying again.
        if (!registered) {
            loadAlbums();
        }

        //restore
        if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
            // Reopens action mode when the saved flag, written in onSaveInstanceState, says it was
            // open.
            actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionCallback);
            MediaUtils.tintActionBar(getLifecycleActivity());
        }

    }

    /**
     * Picks grid or list from the saved preference and tells the adapter whether to draw card
     * items to match. The adapter is set again after the manager changes. This runs from
     * onViewCreated and after the grid and list menu choices.
     */
    public final void setupLayoutManager() {

        if (MediaUtils.isAlbumGrid(getContext(), 101)) {


            GridLayoutManager g = new GridLayoutManager(getLifecycleActivity(),
                    MediaUtils.getColumnCount(getLifecycleActivity()));
            recyclerView.setLayoutManager(g);
            adapter.useCardView = true;
        } else {


            LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
            recyclerView.setLayoutManager(layoutManager);
            adapter.useCardView = false;
        }


        recyclerView.setAdapter(adapter);


    }

    @Override
    public void onDestroy() {
        cancelLoad();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Both teardown callbacks cancel the load. With a retained instance, onDestroyView can run
        // many times before onDestroy, and a running task would otherwise deliver to views that
        // are gone.
        cancelLoad();
        super.onDestroyView();
    }


    /**
     * Cancels an unfinished earlier load before starting a new one. A cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so a cursor from an older sort or layout is never
     * swapped in after a newer request.
     */
    public final void loadAlbums() {

        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }

        loadTask = new AlbumLoadTask();
        loadTask.execute();

    }

    /**
     * Implements AsyncTask stuff to load albums
     */
    public class AlbumLoadTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background query. The progress bar only appears
            // while loading is still false.
            if (!loading) {
                progressBar.setVisibility(View.VISIBLE);
                loading = true;
            }
        }


        @Override
        public Object doInBackground(Object[] params) {
            // Runs on a background thread. The returned cursor, or null, is passed to
            // onPostExecute.
            return MusicUtils.getLibraryCursor(getLifecycleActivity(), 101);
        }

        @Override
        public void onPostExecute(Object o) {


            super.onPostExecute(o);
            //check, if UI has been taken away
            if (progressBar != null) {
                // The progress bar is hidden whatever the outcome.
                progressBar.setVisibility(View.INVISIBLE);
            }

            // A non-null cursor replaces the adapter's cursor and hides the empty text. A null
            // result or a cancelled task shows the empty text instead.
            if (!isCancelled() && o != null) {

                emptyText.setVisibility(View.GONE);
                adapter.swapCursor((Cursor) o);

                registered = true;
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }


        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort choice stores a sort expression together with the menu id that chose it, so
        // onPrepareOptionsMenu can check that entry again, and then reloads. action_asc only flips
        // the direction. The grid and list choices save the layout, rebuild the layout manager and
        // then reload.
        switch (item.getItemId()) {

            case R.id.action_asc:

                MusicUtils.toggleSortOrder(getLifecycleActivity(), 101);
                loadAlbums();
                return true;

            case R.id.action_defaulto:

                MusicUtils.saveSortOrder(getLifecycleActivity(), 101,
                        "album_key", item.getItemId());
                loadAlbums();
                return true;

            case R.id.action_album:

                MusicUtils.saveSortOrder(getLifecycleActivity(), 101,
                        "album COLLATE NOCASE ", item.getItemId());
                loadAlbums();

                return true;

            case R.id.action_artist:

                MusicUtils.saveSortOrder(getLifecycleActivity(), 101,
                        "artist COLLATE NOCASE ", item.getItemId());
                loadAlbums();
                return true;

            case R.id.action_songsn:
                MusicUtils.saveSortOrder(getLifecycleActivity(), 101,
                        "numsongs", item.getItemId());
                loadAlbums();
                return true;


            case R.id.action_grid:

                MediaUtils.saveAlbumGrid(getLifecycleActivity(), true, 101, item.getItemId());
                setupLayoutManager();
                loadAlbums();
                return true;


            case R.id.action_list:

                MediaUtils.saveAlbumGrid(getLifecycleActivity(), false, 101, item.getItemId());
                setupLayoutManager();
                loadAlbums();
                return true;
        }

        return false;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is shown, restoring the ascending toggle, the saved sort entry
        // and the saved layout entry. If any lookup throws, such as findItem returning null for a
        // stored id, the outer catch skips the remaining entries.
        super.onPrepareOptionsMenu(menu);

        try {

            menu.findItem(R.id.action_asc).setChecked(MusicUtils.isSortAscending(getContext(), 101));
            menu.findItem(MusicUtils.getSavedItemId(getLifecycleActivity(), 101)).setChecked(true);

            // saved grid/list layout menu entry
            Context context = getLifecycleActivity();
            int layoutItemId;
            try {
                // The layout entry id is read from the lay_stylev1 preferences and defaults to
                // action_grid when nothing is stored. If reading fails, action_defaulto is checked
                // instead.
                layoutItemId = context.getSharedPreferences("lay_stylev1", Context.MODE_PRIVATE)
                        .getInt("lay_albm_menu_id", R.id.action_grid);
            } catch (Exception e) {
                e.printStackTrace();
                layoutItemId = R.id.action_defaulto;
            }
            menu.findItem(layoutItemId).setChecked(true);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * EventBus delivers this on the main thread. Every event is dropped unless
     * MediaUtils.isTaskFinished accepts the current load, so a filedel arriving mid-load does not
     * restart it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String s) {
        if (s != null) {

            if (!MediaUtils.isTaskFinished(loadTask)) {

                return;
            }

            if (s.equals("filedel")) {
                loadAlbums();

            } else if (s.equals("thmclr")) {

                if (adapter != null) {

                    if (adapter.highlightColor != MyApplication.themeColor) {
                        adapter.highlightColor = MyApplication.themeColor;
                    }

                }
                adapter.notifyDataSetChanged();
            } else if (s.equals("com.android.music.metachanged_aby")) {

                // Stores the current album id from MusicUtils so the adapter can mark that album,
                // then redraws every row.
                if (adapter != null) {
                    adapter.currentAlbumId = MusicUtils.getCurrentAlbumId();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }



    /**
     * Drives the contextual action bar opened by a long press. Its lifetime bounds the selection,
     * which is emptied in onDestroyActionMode.
     */
    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.frag_action_mod, menu);
            return true;
        }

        // Runs on creation and after each invalidate. The checkbox listener is removed before
        // setChecked so that syncing it to selectAll does not fire the handler and rebuild the
        // selection.
        @Override
        public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {


            try {
                MenuItem menuItem = menu.findItem(R.id.action_selectall);
                CheckBox cb = (CheckBox) menuItem.getActionView();
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(selectAll);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        selectAll = isChecked;
                        selectedIds.clear();
                        // Checking selects positions 0 to itemCount - 1; for 12 albums that is
                        // [0..11], titled "12" plus the selected string. Unchecking leaves the
                        // list empty and the title at 0.
                        if (isChecked) {
                            int k = adapter.getItemCount();

                            for (int i = 0; i < k; i++) {

                                selectedIds.add(i);
                            }
                        }

                        actionMode.setTitle(selectedIds.size() + " " + getString(R.string.selected));
                        adapter.notifyDataSetChanged();

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        // Works only when the adapter has a cursor; otherwise nothing happens and the mode stays
        // open. The mode is finished when handleAction reports a result.
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            int itemId = item.getItemId();

            try {

                Cursor cursor = ((AlbumAdapter2) recyclerView.getAdapter()).cursor;

                if (cursor != null) {

                    // Each selected position is mapped to an id string through the cursor rows.
                    // Those ids are expanded into song ids, with the same 101 that the cursor
                    // query receives.
                    String val[] = MusicUtils.getIdStringsAtPositions(cursor, selectedIds, 101);
                    long songs[] = MusicUtils.getSongIdsByArtistOrAlbum(getContext(), val, 101);
                    MusicUtils.handleAction(getLifecycleActivity(), songs,
                            item.getItemId(), false, new MusicUtils.ActionCallback() {
                                @Override
                                public void onResult(int result) {
                                    if (mode != null) {
                                        mode.finish();
                                    }
                                }
                            });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // actionMode is cleared first so taps open albums again. The selection is then emptied
            // and all rows are redrawn without highlight.
            actionMode = null;

            if (selectedIds != null) {
                selectedIds.clear();
                ((AlbumAdapter2) recyclerView.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Only a flag is saved. The selection itself is not written to the bundle.
            outState.putBoolean("actnmd", actionMode != null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds the position if absent, removes it if present, then retitles with the count. It
     * requires actionMode to be set, because the final setTitle dereferences it.
     */
    public void toggleSelection(int position) {


        if (selectedIds.contains(position)) {

            // The cast makes this remove(Object), removing by value rather than by index. With [5,
            // 2] and position 2, the result is [5], whereas remove(2) would read index 2 and
            // throw.
            selectedIds.remove((Object) position);
            //if me remov from selected list and the selectall is set, reset it

            //first check selectall status
            if (selectAll) {

                // Clearing selectAll and invalidating makes onPrepareActionMode uncheck the
                // select-all box, since the selection is no longer complete.
                if (actionMode != null) {
                    selectAll = false;
                    actionMode.invalidate();
                }
            }

        } else {
            selectedIds.add(position);
        }

        actionMode.setTitle(selectedIds.size() + " " + getString(R.string.selected));
    }

}
