/*
 * Shows every song from the media store in a scrolling list and lets the user play, queue or act
 * on one song or on a selection of songs. A background task loads a cursor and swaps it into the
 * adapter. A tap plays from that row, a long press enters a selection action mode, and each row's
 * menu button opens a popup of single-song actions. The selectedIds list is shared with the
 * adapter, and a non-null actionMode marks selection mode. Sort choices are saved through
 * MusicUtils and trigger a reload, and string events from the bus refresh, recolor or reload the
 * list.
 */
package app.albums.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import app.ui.adapter.SongAdapter;
import audio.ItemClickSupport;
import audio.PopupMenuHelper;
import org.greenrobot.eventbus.Subscribe;

public class SongsFragment extends EventFragment implements SongAdapter.OnSongClickListener {

    public final String TAG = getClass().getSimpleName();
    public SongAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Holds adapter positions, not media ids. The same list object is handed to the adapter in
     * onCreate, so the adapter sees every change made here. Positions are turned into song ids
     * only when an action runs.
     */
    public ArrayList<Integer> selectedIds;
    /**
     * Non-null exactly while selection mode is shown. onDestroyActionMode resets it to null, and
     * the tap, long-press and back-key handlers all branch on it.
     */
    public ActionMode actionMode;
    /**
     * Mirrors the select-all checkbox in the action bar. toggleSelection clears it when any row is
     * deselected.
     */
    public boolean selectAll = false;
    public ProgressBar progressBar;
    /**
     * Most recent load started by reloadSongs. stopLoading nulls it only when it cancels a task
     * that was still running.
     */
    public LoadSongsTask loadTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // Either lookup can fail, for example when findItem returns null. The catch leaves the
            // menu unchecked rather than crashing.
            menu.findItem(R.id.action_asc).setChecked(MusicUtils.isSortAscending(getContext(), 99));
            menu.findItem(MusicUtils.getSavedItemId(getLifecycleActivity(), 99)).setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the adapter, its cursor and selectedIds across configuration
        // changes. onCreate runs once, while onCreateView attaches the same adapter to each new
        // RecyclerView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        selectedIds = new ArrayList<>();
        // The adapter starts with no cursor; LoadSongsTask supplies one later.
        adapter = new SongAdapter(getLifecycleActivity(), null, selectedIds);
        adapter.listener = this;
        adapter.setHighlightColor(MyApplication.themeColor);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_songs, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.fragm_album, viewGroup, false);
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setAdapter(adapter);
        progressBar = view.findViewById(R.id.progressBar2);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);

        // In selection mode a tap toggles the row. Otherwise it plays every song in the cursor,
        // starting at the tapped position, posted to the main looper so it runs after the click
        // callback returns.
        ItemClickSupport.get(recyclerView).clickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, final int position, View v) {

                if (actionMode != null) {
                    toggleSelection(position);
                    ((SongAdapter) SongsFragment.this.recyclerView.getAdapter()).notifyItemChanged(position);

                } else {
                    final Cursor cursor = ((SongAdapter) SongsFragment.this.recyclerView.getAdapter()).cursor;
                    // A null cursor means the load has not finished, so the tap does nothing.
                    if (cursor != null) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                MusicUtils.playAll(getLifecycleActivity(), MusicUtils.getIdsFromCursor(cursor), position);
                            }
                        });
                    }
                }
            }

        };

        ItemClickSupport.get(recyclerView).longClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                // Returning false while already in selection mode leaves the long press
                // unconsumed.
                if (actionMode != null) {
                    return false;
                }

                // The action mode must exist before toggleSelection, because toggleSelection sets
                // the action mode title.
                actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionCallback);

                if (selectedIds != null) {
                    toggleSelection(position);
                    ((SongAdapter) SongsFragment.this.recyclerView.getAdapter()).notifyItemChanged(position);
                }

                MediaUtils.tintActionBar(getLifecycleActivity());


                return true;
            }
        };


        // The root view has to hold focus for the key listener below to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed (true) while selection mode is active. Any other case returns
                // false so the activity handles it.
                if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (actionMode != null) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        stopLoading();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stopping the load when the view goes away keeps a late result from touching a progress
        // bar that belongs to a discarded view. onDestroy repeats this for the retained instance.
        stopLoading();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on the main thread with plain string messages. Every message is ignored unless
     * MediaUtils.isTaskFinished reports loadTask done.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String frag) {

        if (frag != null) {

            if(!MediaUtils.isTaskFinished(loadTask)){
                return;
            }

            // "filedel" reloads the list and "thmclr" reapplies MyApplication.themeColor to the
            // adapter. The metachanged string marks the current song again and redraws all rows.
            if (frag.equals("filedel")) {
                reloadSongs();

            } else if (frag.equals("thmclr")) {
                if (adapter != null)
                    adapter.setHighlightColor(MyApplication.themeColor);
                adapter.notifyDataSetChanged();

            } else if (frag.equals("com.android.music.metachanged_aby")) {
                if (adapter != null) {
                    adapter.updateCurrentSong();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Each sort item saves an ORDER BY fragment together with its own menu item id, then
        // reloads. COLLATE NOCASE makes SQLite compare text case-insensitively, so "abba" and
        // "ABBA" sort together. action_asc only toggles the saved direction.
        switch (menuItem.getItemId()) {

            case R.id.action_album:
                MusicUtils.saveSortOrder(getLifecycleActivity(), 99, "album COLLATE NOCASE ", menuItem.getItemId());
                reloadSongs();
                return true;
            case R.id.action_title:
                MusicUtils.saveSortOrder(getLifecycleActivity(), 99, "title COLLATE NOCASE ", menuItem.getItemId());
                reloadSongs();
                return true;
            case R.id.action_artist:
                MusicUtils.saveSortOrder(getLifecycleActivity(), 99, "artist COLLATE NOCASE ", menuItem.getItemId());
                reloadSongs();
                return true;
            case R.id.action_date:
                MusicUtils.saveSortOrder(getLifecycleActivity(), 99, "date_added", menuItem.getItemId());
                reloadSongs();
                return true;
            case R.id.action_duration:
                MusicUtils.saveSortOrder(getLifecycleActivity(), 99, "duration", menuItem.getItemId());
                reloadSongs();
                return true;
            case R.id.action_defaulto:
                MusicUtils.saveSortOrder(getLifecycleActivity(), 99, MediaStore.Audio.Media.DEFAULT_SORT_ORDER, menuItem.getItemId());
                reloadSongs();
                return true;

            case R.id.action_asc:
                MusicUtils.toggleSortOrder(getLifecycleActivity(), 99 );
                reloadSongs();
                return true;

        }
        // Unhandled ids return false so other menu handlers can still process them.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // remember whether the selection mode was active
        if (savedInstanceState != null) {
            // Only a flag is saved. The selected positions themselves survive through the retained
            // instance.
            savedInstanceState.putBoolean("actnmd", actionMode != null);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inherited registered flag becomes true once a cursor has been swapped in. A
        // recreated view then reuses the already loaded adapter instead of querying again.
        if (!registered) {
            reloadSongs();
        }

        // Restores selection mode after recreation, reusing the retained selectedIds.
        if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
            actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionCallback);
            MediaUtils.tintActionBar(getLifecycleActivity());
        }
    }

    /**
     * Shared by the long-press handler and the restore in onViewCreated.
     */
    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            // Selected positions are converted to song ids only when an action is chosen. When the
            // action reports a result, the mode is finished, which clears the selection in
            // onDestroyActionMode. Both branches return true, so the click is always consumed.
            Cursor cursor = ((SongAdapter) recyclerView.getAdapter()).cursor;
            if (cursor != null) {
                MusicUtils.handleAction(getLifecycleActivity(), MusicUtils.getIdsAtPositions(cursor, selectedIds), item.getItemId(), false, new MusicUtils.ActionCallback() {
                    @Override
                    public void onResult(int j) {
                        if (mode != null) {
                            mode.finish();
                        }
                    }
                });
                return true;
            } else {
                return true;
            }

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.frag_action_mod, menu);

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This is the single exit path of selection mode, whichever way it ends, so clearing
            // the selection and redrawing every row belongs here.
            actionMode = null;
            if (selectedIds != null) {
                selectedIds.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

            try {
                // The listener is detached before setChecked so that syncing the box from
                // selectAll does not fire it and wipe the selection. For example, after
                // toggleSelection sets selectAll to false and invalidates, this unticks the box
                // while the remaining selection is kept.
                CheckBox checkBox = (CheckBox) menu.findItem(R.id.action_selectall).getActionView();
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(selectAll);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        selectAll = b;
                        selectedIds.clear();


                        // Selecting all stores every position. With 5 rows selectedIds becomes
                        // [0,1,2,3,4] and the title becomes "5" followed by the selected string.
                        if (b) {
                            int count = adapter.getItemCount();
                            for (int i = 0; i < count; i++) {
                                selectedIds.add(i);
                            }
                        }
                        SongsFragment.this.actionMode.setTitle(selectedIds.size() + getString(R.string.selected));
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Returning false tells the framework the menu itself was not changed.
            return false;
        }
    };


    /**
     * Handles the row's menu button. It first reads that row's media id and shows nothing when the
     * cursor is null, empty or unreadable at that position.
     */
    @Override
    public void onItemClick(View v, final int position) {
        String menu1 = getResources().getString(R.string.play);
        String menu2 = getResources().getString(R.string.playnext);
        String menu3 = getResources().getString(R.string.addtoqueue);
        String menu4 = getResources().getString(R.string.addtoqueueall);
        String menu5 = getResources().getString(R.string.preview);
        String menu6 = getResources().getString(R.string.addtoplaylist);
        String menu7 = getResources().getString(R.string.editag);
        String menu8 = getResources().getString(R.string.send);
        String menu9 = getResources().getString(R.string.delete);
        String menu10 = getResources().getString(R.string.cut);
        String menu11 = getResources().getString(R.string.setasringtone);
        String menu12 = getResources().getString(R.string.details);
        String menu13 = getResources().getString(R.string.search_hint);
        String menu14 = getResources().getString(R.string.add_to_book);


        final long id;
        // Array order defines the popup indexes. Index 0 is play and 13 is add to book, and the
        // switch below depends on that order.
        String[] menuArray = {menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8, menu9, menu10, menu11, menu12, menu13, menu14};

        final Cursor cursor = ((SongAdapter) recyclerView.getAdapter()).cursor;
        if (cursor == null)
            return;
        if (cursor.getCount() < 1)
            return;
        try {
            // This moves the adapter's cursor. Case 13 later reads title, duration and album id
            // from the cursor's current row.
            cursor.moveToPosition(position);
            id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        PopupMenuHelper popupMenuHelper = new PopupMenuHelper(getLifecycleActivity(), v.findViewById(R.id.img_menu), menuArray);
        popupMenuHelper.listener = new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int which) {

                switch (which) {
                    case 0:
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                MusicUtils.playAll(getLifecycleActivity(), new long[]{id}, 0);
                            }
                        });

                        break;
                    case 1:
                        // Play next and add to queue differ only in the mode number passed to
                        // enqueue.
                        MusicUtils.enqueue(getLifecycleActivity(), new long[]{id}, 2);
                        break;
                    case 2:
                        MusicUtils.enqueue(getLifecycleActivity(), new long[]{id}, 3);
                        break;
                    case 3:
                        // Queues every song in the cursor, not just this row.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                MusicUtils.enqueue(getLifecycleActivity(), MusicUtils.getIdsFromCursor(cursor), 3);
                            }
                        });

                        break;
                    case 4:
                        MusicUtils.showSongPreview(getContext(), id);
                        break;
                    case 5:
                        PlaylistUtils.addToPlaylist(getLifecycleActivity(), new long[]{id});
                        break;
                    case 6:
                        MusicUtils.openTagEditor(getLifecycleActivity(), id, null);
                        break;
                    case 7:
                        MusicUtils.shareSongs(getLifecycleActivity(), new long[]{id}, false);
                        break;
                    case 8:
                        MusicUtils.deleteSongs(getLifecycleActivity(), new long[]{id});
                        break;
                    case 9:
                        MusicUtils.openAudioEditor(getLifecycleActivity(), id);
                        break;
                    case 10:
                        MusicUtils.setAsRingtone(getLifecycleActivity(), id);
                        break;
                    case 11:
                        MusicUtils.showSongInfoDialog(getLifecycleActivity(), id, false);
                        break;
                    case 12:
                        MusicUtils.searchSong(getLifecycleActivity(), id, 103);
                        break;
                    case 13:
                        try {
                            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            // The bookmark is saved with position 0, along with the song's
                            // duration.
                            MusicUtils.saveBookmark(getContext(), id, albumId, title, 0L, duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }


            }
        };


        popupMenuHelper.show();

    }


    /**
     * This requires actionMode to be non-null, since the title is set at the end. Integer.valueOf
     * selects remove(Object), so toggling 7 in [3,7] removes the value 7 and does not attempt
     * index 7.
     */
    public void toggleSelection(int pos) {
        if (selectedIds.contains(pos)) {
            selectedIds.remove(Integer.valueOf(pos));

            // Deselecting any row breaks select-all. invalidate makes onPrepareActionMode untick
            // the checkbox.
            if (selectAll && actionMode != null) {
                selectAll = false;
                actionMode.invalidate();
            }
        } else {
            selectedIds.add(pos);
        }
        // Two selected rows give the title "2" followed by the selected string.
        actionMode.setTitle(selectedIds.size() + getString(R.string.selected));
    }

    /**
     * The cursor query runs in doInBackground, and the result is applied on the main thread in
     * onPostExecute.
     */
    public class LoadSongsTask extends AsyncTask {

        @Override
        public Object doInBackground(Object... params) {

            return MusicUtils.getAllSongsCursor(getLifecycleActivity());
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The progress bar is hidden whether or not a cursor arrived.
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // A cancelled task or a null cursor leaves the adapter unchanged, so only the latest
            // load swaps its result in.
            if (!isCancelled() && o != null) {
                adapter.swapCursor((Cursor) o);
                registered = true;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // This assumes the view exists, because progressBar is only set in onCreateView.
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * cancel(true) may interrupt the background query. A finished task is left in place, so
     * isTaskFinished still sees it as done.
     */
    public final void stopLoading(){
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Any running load is cancelled before a new one starts, so an older result cannot overwrite a
     * newer sort. A fresh task is created each time because an AsyncTask can execute only once.
     */
    public final void reloadSongs(){

        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LoadSongsTask();
        loadTask.execute();

    }


}
