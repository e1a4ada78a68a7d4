/*
 * Shows the recently added songs in a RecyclerView: an AsyncTask fetches a cursor off the main
 * thread and hands it to a SongAdapter on the main thread. A tap plays the whole list from the
 * tapped row, and the adapter's song-click callback opens a popup of actions for one song. A long
 * press starts an action mode in which taps toggle rows in selectedPositions. That list is the
 * same instance the adapter holds, so the adapter, the select-all checkbox, the title count and
 * the bulk actions all read and write one shared selection. String events from the event bus
 * reload the list or redraw the adapter, but only once the current load has finished.
 */
package app.albums.ui;

import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import app.ui.adapter.SongAdapter;
import audio.ItemClickSupport;
import audio.PopupMenuHelper;

/**
 * Acts as the adapter's song-click listener and also wires row clicks, long clicks, the back key
 * and the action mode callback onto its own views.
 */
public class RecentlyAddedFragment extends EventFragment implements SongAdapter.OnSongClickListener{

    /**
     * Holds the most recent load. cancelLoadTask sets it to null, but a finished task stays
     * referenced, which MediaUtils.isTaskFinished is asked about in onMessageEvent.
     */
    public LoadAlbumsTask loadTask;

    /**
     * Holds the adapter positions that are selected. The same list object is passed to the
     * SongAdapter in onCreate, so the adapter sees every change once it is notified.
     */
    public ArrayList<Integer> selectedPositions;

    public final static int SELECTION_NONE = 0;
    /**
     * Non-null only while the selection action mode is shown. While it is set, row taps toggle
     * selection instead of playing.
     */
    public ActionMode actionMode;

    public RecyclerView recyclerView;
    public SongAdapter adapter;
    public ProgressBar progressBar;
    public final String logTag = getClass().getSimpleName();

    /**
     * Shows the per-song popup for the row at position, anchored on that row's img_menu view. It
     * returns without a popup if the adapter has no cursor, the cursor is empty, or moveToPosition
     * throws.
     */
    @Override
    public void onItemClick(View v, final int position) {

        final String s1 = getResources().getString(R.string.play);
        final String s2 = getResources().getString(R.string.playnext);
        final String s3 =  getResources().getString(R.string.addtoqueue);
        final String s4 = getResources().getString(R.string.addtoqueueall);
        final String s5 = getResources().getString(R.string.preview);
        final String s6 = getResources().getString(R.string.addtoplaylist);
        final String s7 = getResources().getString(R.string.editag);
        final String s8 = getResources().getString(R.string.send);
        final String s9 = getResources().getString(R.string.delete);
        final String s10 = getResources().getString(R.string.cut);
        final String s11 = getResources().getString(R.string.setasringtone);
        final String s12 = getResources().getString(R.string.details);
        final String s13 = getResources().getString(R.string.search_hint);
        final String s14 = getResources().getString(R.string.add_to_book);

        // The index of each label here is the case number in the switch below, so reordering this
        // array changes which action each label runs.
        final String items[] = {s1,s2,s3,s4,s5,s6,s7,s8,s9,s10,s11,s12,s13,s14};

        final Cursor cursor = ((SongAdapter) recyclerView.getAdapter()).cursor;
        if (cursor == null)
            return;
        if (cursor.getCount() < 1)
            return;

        try {
            cursor.moveToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.TITLE));

        // The song id is read now, so every menu action except 3 and 13 acts on this row even if
        // the cursor is moved before the user picks an item.
        final int songIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        final long songId = cursor.getLong(songIndex);
        final PopupMenuHelper helper = new PopupMenuHelper(
                getLifecycleActivity(), v.findViewById(R.id.img_menu), items);
        helper.listener = new PopupMenuHelper.OnMenuItemClickListener() {

            @Override
            public void onItemClick(View view, int p) {

                switch (p) {
                    case 0:
                        // A Handler built with no arguments uses the current thread's looper, so
                        // playAll runs on a later pass of the main loop rather than inside the
                        // popup callback.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MusicUtils.playAll(getLifecycleActivity(), new long[]{songId}, 0);

                            }
                        });
                        break;
                    case 1:
                        MusicUtils.enqueue(getLifecycleActivity(),new long[]{songId},2);
                        break;
                    case 2:
                        MusicUtils.enqueue(getLifecycleActivity(),new long[]{songId},3);
                        break;
                    case 3:
                        handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Enqueues the ids of every row in the adapter's cursor, not just
                                // the tapped song.
                                MusicUtils.enqueue(getLifecycleActivity(), MusicUtils.getIdsFromCursor(cursor),3);

                            }
                        });
                        break;
                    case 4:
                        MusicUtils.showSongPreview(getContext(),songId);
                        break;
                    case 5:
                        PlaylistUtils.addToPlaylist(getLifecycleActivity(),new long[]{songId});
                        break;
                    case 6:
                        MusicUtils.openTagEditor(getLifecycleActivity(),songId,null);
                        break;
                    case 7:
                        MusicUtils.shareSongs(getLifecycleActivity(), new long[]{songId},false);
                        break;
                    case 8:
                        MusicUtils.deleteSongs(getLifecycleActivity(),new long[]{songId});
                        break;
                    case 9:
                        MusicUtils.openAudioEditor(getLifecycleActivity(),songId);
                        break;
                    case 10:
                        MusicUtils.setAsRingtone(getLifecycleActivity(),songId);
                        break;
                    case 11:
                        MusicUtils.showSongInfoDialog(getLifecycleActivity(),songId,false);
                        break;
                    case 12:
                        MusicUtils.searchSong(getLifecycleActivity(),songId,103);
                        break;
                    // Reads title, duration and album id from the cursor as positioned when this
                    // item is picked, and saves a bookmark at offset 0. Any exception, such as a
                    // missing column, is printed and the popup action is simply dropped.
                    case 13:
                        try{
                            @SuppressLint("Range") final String title = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.TITLE));
                            @SuppressLint("Range") final long secs = cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.DURATION));
                            @SuppressLint("Range") final long albumId = cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            MusicUtils.saveBookmark(getContext(), songId, albumId, title,0,secs);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }

            }
        };
        helper.show();

    }

    /**
     * Adds pos to the selection if absent and removes it if present, then sets the action mode
     * title to the count, for example "3 selected". Deselecting while select-all is on clears
     * selectAll and invalidates the action mode, so onPrepareActionMode unchecks the checkbox.
     */
    public static void toggleSelection(RecentlyAddedFragment callback, int pos) {
        if (callback.selectedPositions.contains(pos)) {
            // Integer.valueOf makes remove match by value; remove(int) would instead delete the
            // element at index pos.
            callback.selectedPositions.remove(Integer.valueOf(pos));
            if (callback.selectAll) {
                if (callback.actionMode != null) {
                    callback.selectAll = false;
                    callback.actionMode.invalidate();
                }
            }
        } else {
            callback.selectedPositions.add(pos);
        }
        callback.actionMode.setTitle(callback.selectedPositions.size() + " " + callback.getString(R.string.selected));
    }

    public RecentlyAddedFragment() {
        super();
    }


    /**
     * Cancels and drops the task only while it is still pending or running. A finished task is
     * left in place.
     */
    public final void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Cancels any unfinished load before starting a new one. AsyncTask delivers a cancelled task's
     * result to onCancelled instead of onPostExecute, so an older cursor never replaces a newer
     * one.
     */
    public final void startLoadTask() {
        // Restart the loading process.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LoadAlbumsTask();
        loadTask.execute();
    }

    /**
     * Shows the progress bar on the main thread, queries the recently added cursor in the
     * background, then hides the bar and gives the cursor to the adapter.
     */
    public class LoadAlbumsTask extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Cursor doInBackground(Void... args) {

            return MusicUtils.getRecentlyAddedCursor(getContext());
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            if (progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);

            // The bar is hidden even when the result is discarded, so a null cursor leaves the
            // adapter with its previous contents.
            if (isCancelled() || cursor == null)
                return;

            adapter.swapCursor(cursor);
            // Marks that a cursor has been delivered, so onViewCreated does not reload when the
            // retained fragment gets a new view.
            registered = true;
                
        }
    }

    /**
     * setRetainInstance keeps this instance, and with it the adapter, its cursor and
     * selectedPositions, across configuration changes. The adapter starts with no cursor until the
     * first load completes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Must be created before the adapter, which keeps a reference to this exact list.
        selectedPositions = new ArrayList<>();
        adapter = new SongAdapter(getLifecycleActivity(), null,selectedPositions);
        adapter.listener = this;
        adapter.setHighlightColor(MyApplication.b);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragm_album, container, false);
        recyclerView = v.findViewById(R.id.rv);
        recyclerView.setAdapter(adapter);
        progressBar = v.findViewById(R.id.progressBar2);
        recyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        // In action mode a tap toggles the row and redraws only that item. Otherwise, if a cursor
        // is loaded, it plays all cursor ids starting at the tapped position.
        ItemClickSupport.get(recyclerView).clickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                if (actionMode != null) {
                    RecentlyAddedFragment.toggleSelection(RecentlyAddedFragment.this, position);
                    ((SongAdapter) RecentlyAddedFragment.this.recyclerView.getAdapter()).notifyItemChanged(position);
                    return;
                }

                final Cursor cursor = ((SongAdapter) RecentlyAddedFragment.this.recyclerView.getAdapter()).cursor;
                if (cursor != null) {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MusicUtils.playAll(getLifecycleActivity(), MusicUtils.getIdsFromCursor(cursor), position);
                        }
                    });
                }
            }
        };


        // A long press while action mode is already open returns false and does nothing. Otherwise
        // it opens the action mode and selects the pressed row as the first item.
        ItemClickSupport.get(recyclerView).longClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                if (actionMode != null) {
                    return false;
                }
                actionMode = ((AppCompatActivity) getLifecycleActivity())
                        .startSupportActionMode(actionModeCallback);
                if (selectedPositions != null) {
                    RecentlyAddedFragment.toggleSelection(RecentlyAddedFragment.this, position);
                    ((SongAdapter) RecentlyAddedFragment.this.recyclerView.getAdapter()).notifyItemChanged(position);
                }
                MediaUtils.tintActionBar(getLifecycleActivity());
                return true;
            }
        };

        // The root view must be focusable and focused, or its key listener would receive no key
        // events.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Only a back key-down while action mode is non-null is reported as handled; every other
        // key passes through.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // consumed = true, if actionMode is displayed.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN && actionMode != null;
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        cancelLoadTask();
        super.onDestroy();
    }

    /**
     * The load is also cancelled here because a retained fragment can lose its view without
     * reaching onDestroy, and onPostExecute touches the view's progress bar.
     */
    @Override
    public void onDestroyView() {
        cancelLoadTask();
        super.onDestroyView();
    }

    /**
     * Events that arrive while a load is still running are dropped. "filedel" restarts the load,
     * "thmclr" reapplies the highlight colour and redraws, and the metachanged string refreshes
     * the adapter's current song before redrawing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event != null) {
            if (!MediaUtils.isTaskFinished(loadTask))
                return;
            if (event.equals("filedel"))
                startLoadTask();
            else if (event.equals("thmclr")) {
                if(adapter != null)
                    adapter.setHighlightColor(MyApplication.b);
                adapter.notifyDataSetChanged();
            }else if(event.equals("com.android.music.metachanged_aby")){
                if(adapter != null) {
                    adapter.updateCurrentSong();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Saves only whether action mode was open, under "actnmd"; the positions themselves survive
     * because the instance is retained.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null)
            outState.putBoolean("actnmd", actionMode != null);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the first load only when no cursor has been delivered yet. If the saved state says
     * action mode was open, it reopens it and tints the action bar.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!registered) {
            startLoadTask();
        }
        if(savedInstanceState != null && savedInstanceState.getBoolean("actnmd",false)){
            actionMode = ((AppCompatActivity) getLifecycleActivity())
                    .startSupportActionMode(actionModeCallback);
            MediaUtils.tintActionBar(getLifecycleActivity());
        }
    }

    /**
     * Mirrors the select-all checkbox. onPrepareActionMode reads it to set the box, and
     * toggleSelection clears it when a row is deselected.
     */
    public boolean selectAll = false;
    public final ActionMode.Callback actionModeCallback = new ActionModeCallback();
    /**
     * Inflates the selection menu, keeps the select-all checkbox in step with selectAll, runs the
     * chosen action on the selected songs, and clears the selection when the mode ends.
     */
    class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.frag_action_mod, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                CheckBox cb = (CheckBox) menu.findItem(R.id.action_selectall).getActionView();
                // The listener is detached before setChecked, so setting the box from code does
                // not run the handler and rebuild the selection.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(selectAll);
                cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                        try {
                            selectAll = isChecked;
                            // Checking the box selects every adapter position, for example 0 to 4
                            // for five rows, giving "5 selected". Unchecking clears the list,
                            // giving "0 selected".
                            selectedPositions.clear();
                            if (isChecked) {
                                int a = adapter.getItemCount();
                                for (int p = 0; p < a; p++)
                                    selectedPositions.add(p);
                            }
                            actionMode.setTitle(selectedPositions.size() + " " + getString(R.string.selected));
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();}
            
            // Returning false reports that the menu was not changed, although the checkbox state
            // was refreshed.
            return false;
        }

        /**
         * Runs however the mode ends. It clears actionMode and the selection, so row taps play
         * again and no rows stay highlighted.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            if (selectedPositions != null) {
                selectedPositions.clear();
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Turns the selected positions into song ids via the current cursor and passes them, with
         * the menu item id, to MusicUtils.handleAction. The mode is closed from that call's result
         * callback. The click is reported as handled even when there is no cursor.
         */
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            Cursor c = ((SongAdapter) recyclerView.getAdapter()).cursor;
            if (c != null)
                MusicUtils.handleAction(getLifecycleActivity(),
                        MusicUtils.getIdsAtPositions(c,selectedPositions), item.getItemId(), false, new MusicUtils.ActionCallback() {
                            @Override
                            public void onResult(int action) {
                                if (mode != null) mode.finish();
                            }
                        });
            return true;
        }
    }
}
