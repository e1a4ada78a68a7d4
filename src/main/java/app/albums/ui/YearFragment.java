/*
 * Lists the release years found in the device's audio, each with how many matching rows it has,
 * loaded off the main thread by LoadYearsTask from MediaStore. A tap opens that year's detail
 * through MainActivity, while a long press starts an action mode in which taps toggle row
 * positions in selectedIds, a list shared with the adapter, and menu actions run on the songs of
 * the selected years. The instance is retained across recreation, and the registered flag set
 * after a successful load stops onViewCreated from querying again. EventBus strings trigger a
 * reload, a recolour or an update of the year now playing.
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.mediautil.PlaybackRemote;
import app.model.AlbumItem;
import app.ui.adapter.YearAdapter;
import audio.ItemClickSupport;
import app.util.CompatUtils;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YearFragment extends EventFragment implements YearAdapter.YearClickCallback {

    public final String tag = getClass().getSimpleName();

    /**
     * The same list object is handed to the adapter, so loads replace its contents in place
     * instead of reassigning it.
     */
    public ArrayList<AlbumItem> years;
    public YearAdapter adapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public LoadYearsTask loadTask;
    /**
     * Adapter positions, not year values, of the rows selected in action mode; also shared with
     * the adapter.
     */
    public ArrayList<Integer> selectedIds;
    /**
     * Set when the action mode starts and cleared in onDestroyActionMode; the click, long-click
     * and back-key handlers all branch on it.
     */
    public ActionMode actionMode;
    /**
     * Mirrors the select-all checkbox, and toggleSelection resets it when a row is deselected.
     */
    public boolean allSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps years, the selection and the registered flag across
        // configuration changes, so a recreated view reuses the loaded list.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        selectedIds = new ArrayList<>();
        years = new ArrayList<>();
        adapter = new YearAdapter(getLifecycleActivity(), years, selectedIds);
        adapter.listener = this;

        final int themeId = MyApplication.themeColor;
        if (adapter.highlightColor != themeId) {
            adapter.highlightColor = themeId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragm_album, container, false);
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setAdapter(adapter);
        progressBar = view.findViewById(R.id.progressBar2);

        final LinearLayoutManager llm = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(llm);

        ItemClickSupport.get(recyclerView).clickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // In action mode a tap toggles the row and redraws only that item.
                if (actionMode != null) {
                    toggleSelection(YearFragment.this, position);
                    ((YearAdapter) YearFragment.this.recyclerView.getAdapter()).notifyItemChanged(position);
                } else {
                    // Outside action mode a tap opens the year's detail, passing the year string
                    // twice and the code 110, the same code used for the song lookup in
                    // onContextItemSelected.
                    if (getLifecycleActivity() instanceof MainActivity) {
                        if (years != null) {
                            long yearln = years.get(position).year;
                            ((MainActivity) getLifecycleActivity()).showBucketDetail(
                                    String.valueOf(yearln), 110, true, String.valueOf(yearln), null);
                        }
                    }
                }
            }
        };

        ItemClickSupport.get(recyclerView).longClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                // Returning false while a mode is already running leaves the long press
                // unconsumed.
                if (actionMode != null) {
                    return false;
                }
                final AppCompatActivity host = (AppCompatActivity) getLifecycleActivity();
                // The mode is started before toggling because toggleSelection sets the mode's
                // title and so needs actionMode assigned.
                actionMode = host.startSupportActionMode(actionModeCallback);
                if (selectedIds != null) {
                    toggleSelection(YearFragment.this, position);
                    ((YearAdapter) YearFragment.this.recyclerView.getAdapter()).notifyItemChanged(position);
                }
                MediaUtils.tintActionBar(getLifecycleActivity());
                return true;
            }
        };

        // consume the back key while the action mode is active
        view.setFocusableInTouchMode(true);
        // The view must hold focus to receive key events at all.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true swallows the press; with no action mode it returns false and back
                // proceeds normally.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && (actionMode != null);
            }
        });
        return view;
    }


    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            final MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.frag_action_mod, menu);
            return true;
        }


        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                MenuItem menuItem = menu.findItem(R.id.action_selectall);
                CheckBox checkBox = (CheckBox) menuItem.getActionView();
                // The listener is detached before syncing the checkbox with allSelected, so this
                // programmatic setChecked cannot fire it and wipe the selection, for instance
                // after toggleSelection invalidates the mode.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(allSelected);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        allSelected = b;
                        selectedIds.clear();
                        if (allSelected) {
                            final int itemsSize = adapter.getItemCount();
                            // Select-all fills selectedIds with the positions from 0 to itemCount
                            // minus 1; the loop has no increment of its own and relies on
                            // addAndAdvance returning the next index.
                            for (int i = 0; i < itemsSize; ) {
                                i = CompatUtils.addAndAdvance(i, selectedIds, i, 1);
                            }
                        }

                        actionMode.setTitle(selectedIds.size() + " " + getString(R.string.selected));
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // False tells the framework the menu itself was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            YearFragment.this.onContextItemSelected(item, mode);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode here returns taps to opening details; the selection is emptied
            // and every row redrawn.
            actionMode = null;
            if (selectedIds != null) {
                selectedIds.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Toggles one position: with [4, 7] selected and idx 7, indexOf gives 1 and remove(1) leaves
     * [4]. The int overload of remove deletes by position, which is why the index is looked up
     * first instead of passing idx. Deselecting during select-all clears the flag and invalidates
     * the mode so onPrepareActionMode unticks the checkbox. The title line uses actionMode, so
     * this is called only after a mode has been started.
     */
    public static void toggleSelection(YearFragment fragment, int idx) {
        if (fragment.selectedIds.contains(idx)) {
            int index = fragment.selectedIds.indexOf(idx);
            fragment.selectedIds.remove(index > -1 ? index : idx);
            if (fragment.allSelected && fragment.actionMode != null) {
                fragment.allSelected = false;
                fragment.actionMode.invalidate();
            }
        } else {
            fragment.selectedIds.add(idx);
        }

        fragment.actionMode.setTitle(fragment.selectedIds.size() + " " + fragment.getString(R.string.selected));
    }


    /**
     * Turns the adapter's selected positions into year strings, looks up the songs of those years
     * and hands them to MusicUtils.handleAction with the menu item's id.
     */
    public void onContextItemSelected(final MenuItem menuItem, final ActionMode mode) {

        YearAdapter adapterX1 = (YearAdapter) recyclerView.getAdapter();
        Objects.requireNonNull(adapterX1);
        String[] argsArray = null;
        try {
            ArrayList<Integer> selected = adapterX1.selectedPositions;
            if (selected != null && adapterX1.items != null) {
                final int selectedSize = selected.size();
                final String[] store = new String[selectedSize];
                // For positions [0, 2] over items with years 9, 7 and 5 this yields {"9", "5"}. If
                // reading fails, argsArray stays null and is still passed to the lookup.
                for (int i = 0; i < selectedSize; i++) {
                    int n = selected.get(i);
                    store[i] = String.valueOf(adapterX1.items.get(n).year);
                }
                argsArray = store;
            }
        } catch (final Exception e) { e.printStackTrace(); }

        MusicUtils.handleAction(getLifecycleActivity(),
                MusicUtils.getSongIdsByYearOrComposer(getLifecycleActivity(), argsArray, 110), menuItem.getItemId(),
                false, new MusicUtils.ActionCallback() {
                    @Override
                    public void onResult(int action) {
                        // Finishing the mode after the action triggers onDestroyActionMode, which
                        // clears the selection.
                        if (mode != null) mode.finish();
                    }
                });
    }

    /**
     * Runs the year query on a background thread and groups its rows; the progress-bar and list
     * updates run on the main thread.
     */
    public class LoadYearsTask extends AsyncTask<Void, Void, ArrayList<AlbumItem>> {

        @Override
        public ArrayList<AlbumItem> doInBackground(Void... arg0) {

            FragmentActivity activity = getLifecycleActivity();

            StringBuilder where = new StringBuilder();
            boolean selectionStatus = false;
            String[] proj = {"year"};

            // A positive minimum duration adds a duration condition, and selectionStatus tells
            // appendExcludedDirsFilter whether the clause already holds one.
            int minDuration0 = MusicUtils.getMinDurationMs(activity);
            if (minDuration0 > 0) {
                where.append(MediaStore.Audio.Media.DURATION + " > " + minDuration0);
                selectionStatus = true;
            }

            MusicUtils.appendExcludedDirsFilter(activity, where, selectionStatus);

            // Sorting by year descending keeps equal years adjacent, which the grouping loop below
            // relies on.
            final Cursor cursor = MusicUtils.queryMedia(
                    activity,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    proj, where.toString(), null, "year DESC"
            );

            ArrayList<AlbumItem> years = new ArrayList<>();
            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    // status counts the rows of the current year, and yurr becomes 1 once any
                    // non-zero year has been counted.
                    int status = 0, year, tempY, yurr = 0;
                    tempY = 0;
                    final int cidx = cursor.getColumnIndexOrThrow("year");
                    year = cursor.getInt(cidx);

                    // group consecutive rows of the same year and count them
                    do {

                        tempY = cursor.getInt(cidx);
                        // Rows with year 0 are skipped. For rows 9, 9, 7, 0 the first two raise
                        // status to 2, then 7 emits (9, 2) and restarts the count at 1, 0 is
                        // ignored, and (7, 1) is emitted after the loop.
                        if (tempY != 0) {
                            if (year == tempY) {
                                status++;
                                yurr = 1;
                            } else {
                                years.add(new AlbumItem(year, status));
                                year = tempY;
                                status = 1;
                                yurr = 1;
                            }
                        }

                    } while (cursor.moveToNext());

                    // Emits the last group, which the loop never reaches; if every row had year 0
                    // nothing is added and the list stays empty.
                    if (yurr == 1) {
                        years.add(new AlbumItem(year, status));
                    }
                }
                cursor.close();
            } else {
                // A null cursor yields null, which onPostExecute treats as nothing to show,
                // keeping the current list.
                years = null;
            }
            return years;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(ArrayList<AlbumItem> result) {
            super.onPostExecute(result);

            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // A cancelled or failed load leaves the current list untouched, after the spinner is
            // hidden.
            if (isCancelled() || result == null) {
                return;
            }

            result.size();

            // Clearing and refilling keeps the list object shared with the adapter.
            if (years != null) years.clear();
            years.addAll(result);
            adapter.notifyDataSetChanged();
            // Marks the data as loaded so onViewCreated skips the query on later view creations.
            registered = true;
        }

    }// asynctask ends.........


    public final void cancelLoad() {
        // A cancelled AsyncTask delivers onCancelled instead of onPostExecute, so registered stays
        // false and the next onViewCreated starts a fresh load.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }


    public final void loadYears() {
        // Any unfinished earlier task is cancelled before the new one starts, so only the newest
        // query's result is applied.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LoadYearsTask();
        loadTask.execute();
    }


    /* Subscribe to message from events. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String events) {

        // Events are ignored while a load is running, as judged by MediaUtils.isTaskFinished.
        if (events != null && MediaUtils.isTaskFinished(loadTask)) {
            if (events.equals("filedel")) {
                loadYears();
            } else if (events.equals("thmclr")) {
                if (adapter != null && adapter.highlightColor != MyApplication.themeColor) {
                    adapter.highlightColor = MyApplication.themeColor;
                }
                adapter.notifyDataSetChanged();
            } else if (events.equals("com.android.music.metachanged_aby")) {
                if (adapter != null) {
                    PlaybackRemote service = MusicUtils.service;
                    long playingYear = -1L;
                    if (service != null) {
                        try {
                            // With no service, or when the call fails, playingYear stays -1.
                            playingYear = service.getCurrentYear();
                        } catch (Exception ig) {
                            playingYear = -1L;
                        }
                    }
                    // The adapter is then redrawn in full so the row of the playing year can
                    // change its look.
                    adapter.playingYear = playingYear;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Cancelling here stops a running load from reaching the torn-down view's progress bar.
        cancelLoad();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        cancelLoad();
        super.onDestroy();

    }

    // Save Instance State here
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Only whether a mode was active is saved, and onViewCreated restarts the mode from
            // this flag.
            outState.putBoolean("actnmd", actionMode != null);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads on the first view creation and after a cancelled load; a retained instance that
        // finished loading keeps its years.
        if (!registered) {
            loadYears();
        }
        // restore the action mode after recreation
        if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
            final AppCompatActivity host = (AppCompatActivity) getLifecycleActivity();
            // The restarted mode starts with whatever selectedIds holds, and its title is set only
            // by the next toggle or select-all change.
            actionMode = host.startSupportActionMode(actionModeCallback);
            MediaUtils.tintActionBar(getLifecycleActivity());
        }
    }


}
