/*
 * Shows the genres from the library cursor in a RecyclerView, each with its song count, and lets
 * the user select several for one bulk action. AlbumLoadTask reads the genres in the background,
 * counts each genre's members and refills items in place; the adapter holds the same items and
 * selectedPositions lists, so a notify is enough to redraw. A tap opens the genre in MainActivity,
 * while a long press starts an ActionMode whose callback keeps allSelected, the select-all
 * checkbox and the title in step. The instance is retained, and once a load succeeds, registered
 * stops a recreated view from loading again.
 */
package app.albums.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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

import app.util.CompatUtils;
import org.greenrobot.eventbus.Subscribe;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.ui.adapter.GenreAdapter2;
import audio.GenreItem;
import audio.ItemClickSupport;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class GenreFragment extends EventFragment implements GenreAdapter2.GenreActionListener {

    /**
     * Genre rows in display order; the adapter reads this same list, so it is only cleared and
     * refilled, never replaced.
     */
    public ArrayList<GenreItem> items;
    public GenreAdapter2 adapter;
    /**
     * The current background load; cancelLoad nulls it, while loadItems replaces it even when the
     * old task is still winding down after cancellation.
     */
    public AlbumLoadTask loadTask;
    public ProgressBar progressBar;
    public final String logTag = this.getClass().getSimpleName();
    /**
     * Guards the progress bar: onPreExecute shows it and sets this flag only while the flag is
     * false.
     */
    public boolean loading = false;
    /**
     * Selected rows as indexes into items, in the order they were picked; shared with the adapter
     * so it can highlight them.
     */
    public ArrayList<Integer> selectedPositions;
    /**
     * Non-null only while multi-select is active; item taps then toggle selection instead of
     * opening a genre.
     */
    public ActionMode actionMode;

    /**
     * Mirrors the select-all checkbox; cleared when any single row is deselected.
     */
    public boolean allSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fragm_album, container, false);
        // The root view takes focus so its key listener receives events; it consumes only a key
        // with code 4 and action 0 while an action mode is open, and lets every other key pass on.
        res.setFocusableInTouchMode(true);
        res.requestFocus();
        res.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != 4 || event.getAction() != 0 || GenreFragment.this.actionMode == null) {
                    return false;
                }
                return true;
            }
        });
        return res;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (message != null) {
            // Messages that arrive while a load is still running are dropped, not deferred.
            if (!MediaUtils.isTaskFinished(this.loadTask)) {
                return;
            }
            // "filedel" reloads the list; "thmclr" copies the current MyApplication.themeColor
            // into the adapter and redraws every row; any other message is ignored.
            if (message.equals("filedel")) {
                loadItems();
            } else if (message.equals("thmclr")) {
                GenreAdapter2 ad = adapter;
                if (ad != null) {
                    int newcol = MyApplication.themeColor;
                    if (ad.highlightColor != newcol) {
                        ad.highlightColor = newcol;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public final void cancelLoad() {
        // Acts only on an unfinished task and nulls the reference, so the second call, from
        // onDestroyView and then onDestroy, does nothing.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public final void loadItems() {
        // An unfinished load is cancelled first, so onPostExecute's isCancelled check discards its
        // result and it cannot overwrite the new load's items.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new AlbumLoadTask();
        loadTask.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Only whether multi-select was open goes into the bundle, not which rows were
            // selected; onViewCreated reopens the action mode from this flag.
            outState.putBoolean("actnmd", actionMode != null);
        }
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps items, the adapter and registered across configuration
        // changes, which is what lets onViewCreated skip reloading.
        setRetainInstance(true);
        items = new ArrayList<>();

        selectedPositions = new ArrayList<>();
        // The adapter is built once per instance over the two shared lists, and its highlight
        // color is seeded from the current theme color.
        adapter = new GenreAdapter2(getLifecycleActivity(), items, selectedPositions);
        adapter.listener = this;
        int adcol = MyApplication.themeColor;
        if (adapter.highlightColor != adcol) {
            adapter.highlightColor = adcol;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        final RecyclerView recycler = (RecyclerView) view.findViewById(R.id.rv);
        // Each newly created view attaches the same retained adapter.
        recycler.setAdapter(adapter);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);

        recycler.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        ItemClickSupport.get(recycler).clickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {

                // In action mode a tap only toggles that row's selection and redraws that row.
                if (GenreFragment.this.actionMode != null) {

                    GenreFragment.toggleSelection(GenreFragment.this, position);
                    GenreFragment.this.adapter.notifyItemChanged(position);
                    return;
                }

                // Outside action mode, the tapped genre's id, as a string, and its name go to
                // MainActivity.showBucketDetail with 102, true and null; nothing happens when the
                // host activity is of another type.
                long clickedAlbId = GenreFragment.this.items.get(position).id;
                String alname = GenreFragment.this.items.get(position).name;

                if (GenreFragment.this.getLifecycleActivity() instanceof MainActivity) {
                    ((MainActivity) GenreFragment.this.getLifecycleActivity()).showBucketDetail(String.valueOf(clickedAlbId), 102, true, alname, null);
                }
            }
        };
        ItemClickSupport.get(recycler).longClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {

                // A long press while an action mode is already open returns false and changes
                // nothing.
                if (GenreFragment.this.actionMode != null) {
                    return false;
                }

                // actionMode is assigned before toggleSelection runs, because toggleSelection sets
                // its title unconditionally.
                GenreFragment.this.actionMode = ((AppCompatActivity) GenreFragment.this.getLifecycleActivity()).startSupportActionMode(GenreFragment.this.actionCallback);

                if (GenreFragment.this.selectedPositions != null) {
                    GenreFragment.toggleSelection(GenreFragment.this, position);
                    GenreFragment.this.adapter.notifyItemChanged(position);
                }
                MediaUtils.tintActionBar(GenreFragment.this.getLifecycleActivity());
                return true;
            }
        };

        // registered is set only after a successful load, so a view recreated later skips loading
        // and shows the retained items.
        if (!this.registered) {
            loadItems();
        }

        if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {

            // Reopens multi-select after recreation when the saved flag says it was open.
            actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(this.actionCallback);
            MediaUtils.tintActionBar(getLifecycleActivity());
        }
    }

    public class AlbumLoadTask extends AsyncTask {
        public AlbumLoadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!GenreFragment.this.loading) {
                GenreFragment.this.progressBar.setVisibility(View.VISIBLE);
                GenreFragment.this.loading = true;
            }
        }

        @Override
        public Object doInBackground(Object... objects) {
            // Cancellation is checked before the cursor is opened and again before each row, and
            // either check makes the task return null.
            if (isCancelled()) {
                return null;
            }

            // Column 0 of each row is read as the genre id and column 1 as its name.
            Cursor cur = MusicUtils.getLibraryCursor(GenreFragment.this.getLifecycleActivity(), 102);
            if (cur != null) {
                ArrayList<GenreItem> res = new ArrayList();
                while (cur.moveToNext()) {
                    if (isCancelled()) {
                        return null;
                    }
                    // If any step throws, the exception is printed and the item is still added as
                    // it stands: null if construction failed, otherwise with songCount left
                    // unchanged when counting failed.
                    GenreItem item = null;

                    try {
                        long f = cur.getLong(0);
                        String name = cur.getString(1);
                        item = new GenreItem(f, name);

                        // count the songs that belong to this genre
                        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", f);
                        String[] cols = new String[]{MediaStore.Audio.Media.DISPLAY_NAME};
                        ContentResolver cr = GenreFragment.this.getContext().getContentResolver();
                        // Members are counted by querying the genre's member URI for one column
                        // and taking the row count; songCount is set only when that cursor has a
                        // first row, so an empty genre keeps GenreItem's default.
                        Cursor c = cr.query(uri, cols, null, null, null);
                        if (c != null) {
                            if (c.moveToFirst()) {
                                int count = c.getCount();
                                item.songCount = count;
                            }

                            c.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    res.add(item);
                }
                cur.close();
                return res;
            }
            // With no library cursor the result is null, which onPostExecute leaves unapplied.
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The bar is hidden for every finished task, including a failed load; items are only
            // replaced when the task was not cancelled and returned a list.
            if (GenreFragment.this.progressBar != null) {
                GenreFragment.this.progressBar.setVisibility(View.INVISIBLE);
            }
            if (!isCancelled() && o != null) {
                // items is refilled in place: the adapter shares the list.
                GenreFragment.this.items.clear();
                GenreFragment.this.items.addAll((ArrayList) o);
                GenreFragment.this.adapter.notifyDataSetChanged();
                // registered becomes true only once fresh items are applied.
                GenreFragment.this.registered = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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

    public static void toggleSelection(GenreFragment fh, int pp) {

        if (fh.selectedPositions.contains(pp)) {
            // Integer.valueOf forces removal by value; with a plain int, remove would act on an
            // index. With positions [5, 2], toggling 2 removes the value 2 to leave [5], whereas
            // remove(2) by index would throw on a two-element list.
            fh.selectedPositions.remove(Integer.valueOf(pp));
            if (fh.allSelected && fh.actionMode != null) {

                fh.allSelected = false;
                // invalidate reruns onPrepareActionMode, which unchecks the select-all checkbox to
                // match allSelected.
                fh.actionMode.invalidate();

            }

        } else {

            fh.selectedPositions.add(pp);

        }

        // Requires an open action mode; with three rows selected the title reads "3 " followed by
        // the selected string.
        fh.actionMode.setTitle(fh.selectedPositions.size() + " " + fh.getString(R.string.selected));

    }

    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.frag_action_mod, menu);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu p2) {
            try {
                CheckBox checkAll = (CheckBox) p2.findItem(R.id.action_selectall).getActionView();
                // The listener is detached before setChecked, so syncing the box to allSelected
                // does not fire the handler and wipe the selection.
                checkAll.setOnCheckedChangeListener(null);
                checkAll.setChecked(allSelected);
                checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton p1, boolean p2) {
                        allSelected = p2;
                        // The list is cleared first, so unchecking leaves nothing selected; when
                        // checked, the loop runs indexes from 0 up to the adapter's item count,
                        // with each step going through CompatUtils.addAndAdvance with
                        // selectedPositions.
                        selectedPositions.clear();
                        if (p2) {
                            int total = GenreFragment.this.adapter.getItemCount();
                            for (int i = 0; i < total; i = CompatUtils.addAndAdvance(i, selectedPositions, i, 1)) ;

                        }
                        actionMode.setTitle(selectedPositions.size() + " " + GenreFragment.this.getString(R.string.selected));
                        GenreFragment.this.adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            final int nid = item.getItemId();
            try {
                // Selected rows become genre ids, MusicUtils.getGenreSongIdsForGenres expands
                // those ids into one song id array, and handleAction gets that array with the
                // clicked menu item id; the action mode finishes on whatever result code comes
                // back.
                ArrayList<Long> ids = collectSelectedIds(GenreFragment.this);
                long[] idarray = MusicUtils.getGenreSongIdsForGenres(GenreFragment.this.getContext(), ids);
                MusicUtils.handleAction(GenreFragment.this.getLifecycleActivity(), idarray, item.getItemId(), false, new MusicUtils.ActionCallback() {
                    @Override
                    public void onResult(int code) {
                        if (mode != null) {
                            mode.finish();
                        }
                    }
                });
            } catch (Exception e) {
                // If collecting ids or starting the action throws, the action mode stays open, yet
                // the click is still reported as handled.
                e.printStackTrace();
            }

            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {

            // With actionMode nulled, taps open genres again; clearing the shared selection and
            // redrawing removes every highlight.
            actionMode = null;

            if (GenreFragment.this.selectedPositions != null) {
                GenreFragment.this.selectedPositions.clear();
                GenreFragment.this.adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Returns genre ids in selection order; every selected position must still index into items,
     * or get throws.
     */
    public static ArrayList collectSelectedIds(GenreFragment context) {
        ArrayList<Long> ids = new ArrayList<>();
        for (int pos : context.selectedPositions) {
            ids.add(context.items.get(pos).id);
        }
        return ids;
    }


}
