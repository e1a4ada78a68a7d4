/*
 * Lists up to 200 recent audiobook entries from the AppDatabase playback DAO in a vertical
 * RecyclerView, plays the tapped entry's song and supports multi-select bulk actions.
 * BookmarkLoadTask queries on a background thread, copies the result into the items list the
 * AudiobookAdapter was built with, and notifies the adapter. A long press starts a support action
 * mode in which taps toggle positions in selectedIds. The action callback maps the adapter's
 * selected positions to song ids for MusicUtils.handleAction. Event bus strings reload the list,
 * recolour it or update the highlighted current audio id.
 */
package app.albums.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.db.AppDatabase;

import audio.ItemClickSupport;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.playlist.entity.AudioBookEntity;
import app.ui.adapter.AudiobookAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudiobookFragment extends EventFragment implements AudiobookAdapter.OnAudiobookClickListener {

    public final String tag = getClass().getSimpleName();
    public AudiobookAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Holds the most recent bookmark load. onMessageEvent ignores events until it has finished.
     */
    public BookmarkLoadTask loadTask;
    public ProgressBar progressBar;
    public TextView emptyText;
    public ActionMode actionMode;
    /**
     * Holds selected adapter positions in pick order. It is passed to the adapter in onCreate and
     * emptied when the action mode ends.
     */
    public ArrayList<Integer> selectedIds;
    /**
     * Refilled in place by each load rather than reassigned, so the instance given to the adapter
     * in onCreate is the one holding the data.
     */
    public ArrayList<AudioBookEntity> items;
    public boolean selectAll = false;

    public AudiobookFragment() {
    }

    /**
     * Cancels a pending or running load and drops the reference. A finished task is kept.
     */
    public final void cancelLoad() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With a retained instance this runs once, so the adapter, items and selectedIds persist
        // across view recreation. The adapter's highlight colour is synced to the theme colour.
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        selectedIds = new ArrayList<>();
        items = new ArrayList<>();
        adapter = new AudiobookAdapter(getLifecycleActivity(), items, selectedIds);
        adapter.listener = this;
        if (adapter.highlightColor != MyApplication.themeColor) {
            adapter.highlightColor = MyApplication.themeColor;
        }
    }


    /**
     * Unlike the album loader, it shows the progress bar on every run, not just the first.
     */
    public class BookmarkLoadTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public List<AudioBookEntity> doInBackground(Object[] params) {
            // Runs on a background thread. Any database failure is logged and returned as null,
            // which onPostExecute treats like no data.
            FragmentActivity activity = getLifecycleActivity();
            List<AudioBookEntity> bookmarks;
            try {
                bookmarks = AppDatabase.getInstance(activity)
                        .playbackDao().getRecentAudioBooks(200);
            } catch (Exception e) {
                e.printStackTrace();
                bookmarks = null;
            }
            return bookmarks;
        }

        @Override
        public void onPostExecute(Object o) {

            List<AudioBookEntity> response = (List<AudioBookEntity>) o;
            super.onPostExecute(response);

            //check, if UI has been taken away
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // The progress bar is hidden before the cancellation check, so it disappears even when
            // the result is discarded.
            if (isCancelled()) {
                return;
            }

            emptyText.setText(getString(R.string.book_mark_desc));

            // The empty text shows for both null and zero entries. An empty list first sets it
            // GONE, and the size check then sets it back to VISIBLE.
            if (response == null) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }

            if (response != null && response.size() < 1) {
                emptyText.setVisibility(View.VISIBLE);
            }


            // items is cleared even when response is null, so a failed reload leaves the list
            // empty rather than stale.
            if (items != null) {
                items.clear();
            }

            if (response != null) {
                items.addAll(response);
            }

            adapter.notifyDataSetChanged();

            // registered is set whatever the result, so a later view recreation does not run the
            // query again.
            registered = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views and all listeners are set up here, on every view creation of the retained
        // instance. This screen always uses a list layout.
        View root = inflater.inflate(R.layout.fragm_album, container, false);
        recyclerView = root.findViewById(R.id.rv);
        recyclerView.setAdapter(adapter);
        progressBar = root.findViewById(R.id.progressBar2);
        emptyText = root.findViewById(R.id.txt_warn);

        //set layout manager to recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);

        //initialize ClickListeners
        ItemClickSupport.get(recyclerView).clickListener =
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, int position, View v) {
                        // In action mode a tap only edits the selection and redraws that row.
                        if (actionMode != null) {
                            // adding or removing selection if action mode is active
                            toggleSelection(position);
                            // notify adapter about change
                            ((AudiobookAdapter) AudiobookFragment.this.recyclerView.getAdapter()).notifyItemChanged(position);
                            return;
                        }

                        // Playback is posted to the Handler's looper instead of running inside the
                        // click callback. The shared fromBookmark flag is set just before playAll
                        // starts the single tapped song, whose id is read from items when the
                        // runnable runs.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.appState.fromBookmark = true;
                                final long trackId = items.get(position).songId;
                                MusicUtils.playAll(getLifecycleActivity(), new long[]{trackId}, 0);
                            }
                        });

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

                // actionMode must already be assigned because toggleSelection sets its title. The
                // pressed item becomes the first selected position.
                if (selectedIds != null) {
                    toggleSelection(position);
                    ((AudiobookAdapter) AudiobookFragment.this.recyclerView.getAdapter()).notifyItemChanged(position);
                }

                MediaUtils.tintActionBar(getLifecycleActivity());
                return true;
            }

        };

        // The root is made focusable and focused so its key listener gets events. A back key-down
        // is consumed while action mode is open.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {

                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN && actionMode != null) {
                    return true;
                }
                return false;
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        cancelLoad();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Both teardown callbacks cancel the load. With a retained instance, onDestroyView can run
        // many times before onDestroy.
        cancelLoad();
        super.onDestroyView();
    }

    /**
     * Cancels an unfinished load before starting a new one. A cancelled AsyncTask gets onCancelled
     * instead of onPostExecute, so an older result is not copied into items.
     */
    public final void loadBookmarks() {

        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }

        loadTask = new BookmarkLoadTask();
        loadTask.execute();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String s) {
        if (s != null) {

            // Events are dropped unless MediaUtils.isTaskFinished accepts the current load.
            // filedel and audbook both reload, thmclr recolours, and the metachanged event updates
            // the current audio id used for highlighting.
            if (!MediaUtils.isTaskFinished(loadTask)) {
                return;
            }

            if (s.equals("filedel")) {
                loadBookmarks();

            } else if (s.equals("thmclr")) {

                if (adapter != null) {

                    if (adapter.highlightColor != MyApplication.themeColor) {
                        adapter.highlightColor = MyApplication.themeColor;
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (s.equals("com.android.music.metachanged_aby")) {

                if (adapter != null) {
                    adapter.currentId = MusicUtils.getCurrentAudioId();
                    adapter.notifyDataSetChanged();
                }
            } else if (s.equals("audbook")) {
                loadBookmarks();
            }
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // registered is set after the first load completes, so recreated views reuse items instead
        // of querying again.
        if (!registered) {
            loadBookmarks();
        }

        //restore
        if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
            // Reopens action mode when the flag saved in onSaveInstanceState says it was open.
            actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionCallback);
            MediaUtils.tintActionBar(getLifecycleActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("actnmd", actionMode != null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Drives the contextual action bar opened by a long press. Its lifetime bounds the selection,
     * which onDestroyActionMode empties.
     */
    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.frag_action_mod, menu);
            return true;
        }

        // Runs on creation and after each invalidate. The listener is detached before setChecked
        // so that syncing the box to selectAll does not rebuild the selection.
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
                        // Checking selects positions 0 to itemCount - 1; for 5 entries that is
                        // [0..4], with the title showing 5. Unchecking leaves it empty.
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

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            // Ids are read from the adapter's selectedPositions and items, not from this
            // fragment's fields.
            AudiobookAdapter listAdapter = (AudiobookAdapter) recyclerView.getAdapter();
            long songs[] = null;
            try {
                // collect the ids of the selected bookmarks
                ArrayList<Integer> selected = listAdapter.selectedPositions;
                // Positions map to song ids in selection order, so selectedIds [2, 0] gives
                // {items[2].songId, items[0].songId}. On any failure songs stays null.
                if (selected != null && listAdapter.items != null) {
                    long[] ids = new long[selected.size()];
                    for (int i = 0; i < listAdapter.selectedPositions.size(); i++) {
                        ids[i] = listAdapter.items.get(listAdapter.selectedPositions.get(i)).songId;
                    }
                    songs = ids;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // handleAction is called with whatever songs holds after the try block. The mode is
            // finished when a result comes back.
            MusicUtils.handleAction(getLifecycleActivity(), songs,
                    item.getItemId(), false, new MusicUtils.ActionCallback() {
                        @Override
                        public void onResult(int result) {
                            if (mode != null) {
                                mode.finish();
                            }
                        }
                    });


            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // actionMode is cleared first so taps play items again. The selection is then emptied
            // and every row is redrawn.
            actionMode = null;

            if (selectedIds != null) {
                selectedIds.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Adds the position if absent, removes it if present, then retitles with the count. It needs
     * actionMode set, because setTitle dereferences it.
     */
    public void toggleSelection(int position) {


        if (selectedIds.contains(position)) {

            // The cast makes this remove by value. With [3, 1] and position 1, the result is [3],
            // not a removal at index 1.
            selectedIds.remove((Object) position);
            //if me remov from selected list and the selectall is set, reset it

            //first check selectall status
            if (selectAll) {

                // Clearing selectAll and invalidating lets onPrepareActionMode uncheck the
                // select-all box.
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
