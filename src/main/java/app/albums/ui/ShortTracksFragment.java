/*
 * Lists audio tracks from the media store whose duration is under 60000 ms and lets the user play
 * them, open a per-row action popup, or select rows for batch actions. onCreate builds one
 * SongAdapter around the shared selectedPositions list. That list is then read or rewritten by the
 * adapter, toggleSelection, the select-all checkbox and the action-mode callback. onViewCreated
 * starts LoadSongsTask unless a cursor was already swapped in, and onPostExecute hands the
 * resulting cursor to the adapter. Event-bus strings trigger a reload or a repaint, but only once
 * the current load task reports finished.
 */
package app.albums.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import app.ui.adapter.SongAdapter;
import app.util.CompatUtils;
import audio.ItemClickSupport;
import audio.PopupMenuHelper;

public class ShortTracksFragment extends EventFragment implements SongAdapter.OnSongClickListener {

    public final String className = getClass().getSimpleName();
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    public SongAdapter adapter;
    public ActionMode actionMode;
    /**
     * Adapter positions of the rows checked in action mode. The same list object is given to the
     * adapter, so it is always cleared and refilled in place, never replaced.
     */
    public ArrayList<Integer> selectedPositions;
    /**
     * Mirrors the select-all checkbox so onPrepareActionMode can restore it. toggleSelection
     * resets it when a row is deselected.
     */
    public boolean selectAllChecked = false;

    /**
     * The current or most recent query task. It is null before the first load and after
     * cancelLoadTask stopped an unfinished task.
     */
    public LoadSongsTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter, its cursor and the registered flag across
        // configuration changes, which is what lets onViewCreated skip reloading.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        selectedPositions = new ArrayList<>();
        // The adapter starts with no cursor; LoadSongsTask supplies one later through swapCursor.
        adapter = new SongAdapter(getLifecycleActivity(), null, selectedPositions);
        adapter.listener = this;
        adapter.setHighlightColor(MyApplication.themeColor);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        final View view = inflater.inflate(R.layout.fragm_album, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        LinearLayoutManager llm = new LinearLayoutManager(getLifecycleActivity());

        recyclerView.setLayoutManager(llm);

        // While action mode is open a tap only toggles that row's selection. Otherwise it plays
        // every song in the adapter's cursor, starting at the tapped position.
        ItemClickSupport.get(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, final int position, View v) {
                if (actionMode != null) {
                    toggleSelection(ShortTracksFragment.this, position);
                    ((SongAdapter) recyclerView.getAdapter()).notifyItemChanged(position);
                    return;
                }

                final Cursor cursor = ((SongAdapter) recyclerView.getAdapter()).cursor;
                if (cursor != null) {
                    // A Handler created here posts to this thread's looper, so playAll runs on a
                    // later pass of the message loop, after the click callback has returned.
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            MusicUtils.playAll(getLifecycleActivity(), MusicUtils.getIdsFromCursor(cursor), position);
                        }
                    });
                }
            }
        });

        ItemClickSupport.get(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                // Returning false while a mode is already open leaves the long press unconsumed,
                // so a second action mode is never stacked on the first.
                if (actionMode != null) {
                    return false;
                }

                // The mode is started before the first toggle because toggleSelection sets the
                // title on actionMode.
                actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionModeCallback);

                if (selectedPositions != null) {
                    toggleSelection(ShortTracksFragment.this, position);
                    ((SongAdapter) ShortTracksFragment.this.recyclerView.getAdapter()).notifyItemChanged(position);
                }
                MediaUtils.tintActionBar(getLifecycleActivity());
                return true;
            }
        });

        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Swallows the back key while the selection mode is active
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (actionMode != null) {
                        return true;
                    }
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Called by the adapter for a row's menu button. It moves the adapter cursor to that row,
     * reads the song id, and opens a popup anchored on the row's menu icon.
     */
    @Override
    public void onItemClick(View v, int position) {

        // The order of these labels fixes the MenuPos values handled in the switch below.
        // Inserting or reordering a label shifts every later action.
        String[] menus = {
                getResources().getString(R.string.play),
                getResources().getString(R.string.playnext),
                getResources().getString(R.string.addtoqueue),
                getResources().getString(R.string.addtoqueueall),
                getResources().getString(R.string.preview),
                getResources().getString(R.string.addtoplaylist),
                getResources().getString(R.string.editag),
                getResources().getString(R.string.send),
                getResources().getString(R.string.delete),
                getResources().getString(R.string.cut),
                getResources().getString(R.string.setasringtone),
                getResources().getString(R.string.details),
                getResources().getString(R.string.search_hint),
                getResources().getString(R.string.add_to_book),
        };

        final Cursor cursor = ((SongAdapter) recyclerView.getAdapter()).cursor;
        // With no cursor, or an empty one, there is no row to act on, so no menu is shown.
        if (cursor == null) return;
        if (cursor.getCount() < 1) return;

        try {
            // A failed move is printed and the menu is not shown, so songId is never read from a
            // stale row.
            cursor.moveToPosition(position);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return;
        }

        final String title = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.TITLE));
        final long songId = cursor.getLong(cursor
                .getColumnIndex(MediaStore.Audio.Media._ID));

        PopupMenuHelper popupMenu = new PopupMenuHelper(getLifecycleActivity(), v.findViewById(R.id.img_menu), menus);

        popupMenu.listener = new PopupMenuHelper.OnMenuItemClickListener()  {
            @Override
            public void onItemClick(View v, final int MenuPos) {
                // Cases 3 and 13 use the adapter cursor captured when the menu opened. Case 3
                // collects ids from the whole cursor. Case 13 reads album id, title and duration
                // from whatever row the cursor points at when the item is picked.
                switch (MenuPos) {
                    case 0:
                        new Handler().post(new Runnable() {
                            public void run() {
                                MusicUtils.playAll(getLifecycleActivity(), new long[]{songId}, 0);
                            }
                        });
                        return;
                    case 1:
                        MusicUtils.enqueue(getLifecycleActivity(), new long[]{songId}, 2);
                        return;
                    case 2:
                        MusicUtils.enqueue(getLifecycleActivity(), new long[]{songId}, 3);
                        return;
                    case 3:
                        // This queues every song in the list, not just the tapped row.
                        new Handler().post(new Runnable() {
                            public void run() {
                                MusicUtils.enqueue(getLifecycleActivity(), MusicUtils.getIdsFromCursor(cursor), 3);
                            }
                        });
                        return;
                    // preview
                    case 4:
                        MusicUtils.showSongPreview(getContext(), songId);
                        return;
                    case 5:
                        PlaylistUtils.addToPlaylist(getLifecycleActivity(), new long[]{songId});
                        return;
                    case 6:
                        MusicUtils.openTagEditor(getLifecycleActivity(), songId, null);
                        return;
                    case 7:
                        MusicUtils.shareSongs(getLifecycleActivity(), new long[]{songId}, false);
                        return;
                    case 8:
                        MusicUtils.deleteSongs(getLifecycleActivity(), new long[]{songId});
                        return;
                    case 9:
                        MusicUtils.openAudioEditor(getLifecycleActivity(), songId);
                        return;
                    case 10:
                        MusicUtils.setAsRingtone(getLifecycleActivity(), songId);
                        return;
                    case 11:
                        MusicUtils.showSongInfoDialog(getLifecycleActivity(), songId, false);
                        return;
                    case 12:
                        MusicUtils.searchSong(getLifecycleActivity(), songId, 103);
                        return;
                    case 13:
                        // If a column read fails in the bookmark case, the exception is printed
                        // and nothing further happens.
                        try {
                            MusicUtils.saveBookmark(getContext(), songId, cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)), 0, cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                            return;
                        }
                        return;
                }
            }
        };
        popupMenu.show();
    }

    /**
     * Drives the multi-select mode. It inflates its menu once, restores the select-all checkbox on
     * each prepare, forwards item clicks to MusicUtils, and clears the selection when the mode
     * ends.
     */
    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.frag_action_mod, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // The listener is detached before setChecked, so restoring the saved state does not
            // fire onCheckedChanged and wipe the current selection.
            try {
                CheckBox selectAll = (CheckBox) menu.findItem(R.id.action_selectall).getActionView();
                selectAll.setOnCheckedChangeListener(null);
                selectAll.setChecked(selectAllChecked);
                selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        selectAllChecked = isChecked;
                        // Checking and unchecking both start from an empty list, so unchecking
                        // deselects every row.
                        selectedPositions.clear();

                        if (isChecked) {
                            int count = adapter.getItemCount();
                            // The loop has no body. The update expression passes the index and the
                            // selection list to CompatUtils.addAndAdvance, and its return value
                            // becomes the next index, so the loop ends only when that value
                            // reaches count.
                            for (int i = 0; i < count; i = CompatUtils.addAndAdvance(i, selectedPositions, i, 1)) {
                            }
                        }
                        // The title is the count followed by the selected string. For example, 12
                        // rows checked gives "12 " and then that text.
                        ShortTracksFragment.this.actionMode.setTitle(selectedPositions.size() + " " + getString(R.string.selected));
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem item) {
            // The selected positions are turned into song ids through the adapter's cursor.
            // handleAction receives them with the menu item's id, and the mode is finished once
            // handleAction reports a result.
            final Cursor cursor = ((SongAdapter) recyclerView.getAdapter()).cursor;
            if (cursor == null) return true;

            MusicUtils.handleAction(getLifecycleActivity(),
                    MusicUtils.getIdsAtPositions(cursor, selectedPositions),
                    item.getItemId(), false, new MusicUtils.ActionCallback() {
                        @Override
                        public void onResult(int success) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                        }
                    });
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clearing the field lets the next long press start a new mode and stops taps from
            // toggling selection.
            ShortTracksFragment.this.actionMode = null;
            if (selectedPositions != null) {
                selectedPositions.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Adds the position if it is absent and removes it if it is present. Removing a row while
     * select-all is on unchecks select-all and invalidates the mode, so onPrepareActionMode
     * redraws the checkbox unchecked. The title then shows the new count.
     */
    public static void toggleSelection(ShortTracksFragment fragment, int position) {
        if (fragment.selectedPositions.contains(position)) {
            // The Integer cast makes remove match by value; remove(int) would drop the element at
            // that index instead.
            fragment.selectedPositions.remove((Integer) position);
            if (fragment.selectAllChecked && fragment.actionMode != null) {
                fragment.selectAllChecked = false;
                fragment.actionMode.invalidate();
            }
        } else {
            fragment.selectedPositions.add(position);
        }
        fragment.actionMode.setTitle(fragment.selectedPositions.size() + " " + fragment.getString(R.string.selected));
    }

    /**
     * Only an unfinished task is cancelled and cleared. A finished task stays referenced, so
     * isTaskFinished checks still see it.
     */
    public final void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * A running task is cancelled before a new one replaces it. AsyncTask then calls onCancelled
     * rather than onPostExecute for the old task, so only the newest query's cursor reaches the
     * adapter.
     */
    public final void startLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LoadSongsTask();
        loadTask.execute();
    }

    /**
     * This is a raw AsyncTask: doInBackground returns the Cursor as an Object and onPostExecute
     * casts it back.
     */
    public class LoadSongsTask extends AsyncTask {

        public LoadSongsTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object... params) {
            FragmentActivity context = getLifecycleActivity();
            StringBuilder mSelection = new StringBuilder();

            // With the music-only setting the filter also requires IS_MUSIC to be non-zero. Either
            // way it keeps rows whose duration in milliseconds is below 60000, that is, under one
            // minute.
            if (MusicUtils.isMusicOnly(context)) {
                mSelection.append(MediaStore.Audio.Media.IS_MUSIC + " != 0 AND duration < 60000");
            } else {
                mSelection.append("duration < 60000");
            }
            // Further conditions for excluded folders are appended to the same selection string
            // before the query runs.
            MusicUtils.appendExcludedDirsFilter(context, mSelection, true);

            // Rows come back sorted by title, which is also the order of the positions used for
            // play and selection.
            Cursor musicCursor = MusicUtils.queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MusicUtils.songColumns, mSelection.toString(), null, MediaStore.Audio.Media.TITLE);
            return (musicCursor == null) ? null : musicCursor;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // A cancelled task never swaps its cursor in. registered is set only when a cursor
            // actually arrives, so a null result lets a later onViewCreated try the load again.
            if (!isCancelled()) {
                if (result != null) {
                    adapter.swapCursor((Cursor) result);
                    registered = true;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String action) {
        if (action != null) {
            if (!MediaUtils.isTaskFinished(loadTask)) {
                return;
            }

            if (action.equals("filedel")) {
                startLoadTask();
            } else if (action.equals("thmclr")) {
                if (adapter != null) {
                    adapter.setHighlightColor(MyApplication.themeColor);
                }
                adapter.notifyDataSetChanged();
            } else if (action.equals("com.android.music.metachanged_aby")) {
                if (adapter != null) {
                    adapter.updateCurrentSong();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops any pending query before the fragment goes away, so its result is not delivered
        // afterwards.
        cancelLoadTask();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The task shows and hides progressBar from this view, so an unfinished load is cancelled
        // when the view is torn down.
        cancelLoadTask();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Only whether action mode was open is saved, as a boolean under the key actnmd.
            outState.putBoolean("actnmd", actionMode != null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!registered) {
            startLoadTask();
        }

        // Reopens action mode after recreation when the saved flag says it was open, and tints the
        // action bar as a long press does.
        if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
            actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionModeCallback);
            MediaUtils.tintActionBar(getLifecycleActivity());
        }
    }
}
