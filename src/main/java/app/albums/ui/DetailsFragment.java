/*
 * Shows the songs of one category (picked by the "type" and "bucketname" arguments) in a
 * RecyclerView, with a header title, cover, song count and total duration. A LoadTask builds the
 * cursor off the main thread through loadCursor and swaps it into the shared SongAdapter. Every
 * click, shuffle, popup and action-mode handler reads rows from that adapter cursor. Sort choices
 * are written to the "sortprefv2" preferences and then trigger a reload. EventBus strings refresh
 * the highlight or reload the list. Long-press starts an ActionMode whose selection is kept as
 * adapter positions in selectedIds.
 */
package app.albums.ui;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.db.AppDatabase;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.mediautil.MusicUtils;
import app.mediautil.MediaUtils;
import app.mediautil.RemoveItemTask;
import app.playlist.PlaylistUtils;
import app.playlist.entity.HistoryEntity;
import app.ui.adapter.SongAdapter;
import audio.ItemClickSupport;
import audio.PopupMenuHelper;

/**
 * Fragment instance is retained across configuration changes (see onCreate), so the adapter, its
 * cursor and selectedIds outlive a recreated view, while recyclerView is re-bound in each
 * onViewCreated.
 */
public class DetailsFragment extends EventFragment implements SongAdapter.OnSongClickListener {
    /**
     * Created once in onCreate. Its cursor field is the only row source for playback, the popup
     * menu and the batch actions, so each of these sees whatever cursor the latest LoadTask
     * swapped in.
     */
    public SongAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Both values are read from the arguments in onViewCreated and read again by
     * LoadTask.doInBackground when the load runs. type decides the query, the options menu and the
     * preference keys.
     */
    public String bucketName;
    public int type;
    public final String tag = getClass().getSimpleName();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is attached before the layout manager and before any load, so a retained
        // adapter that already holds a cursor shows its rows at once.
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);

        // getArguments() must be non-null here; a missing "type" key yields 0, which matches no
        // case in loadCursor, so the load returns null and the list is cleared.
        bucketName = getArguments().getString("bucketname");
        type = getArguments().getInt("type");

        // Combined info is hidden for types 100 and 101, and the artist line only for 100. For any
        // other type the adapter keeps its own defaults.
        if ((type == 101)
                || (type == 100))
            adapter.showCombinedInfo = false;

        if (type == 100)
            adapter.showArtist = false;

        ((TextView) view.findViewById(R.id.txt_title)).setText(getArguments().getString("title"));

        // The cover is loaded only when an "imageuri" argument exists; otherwise img_cover keeps
        // whatever the layout gives it.
        String uri = getArguments().getString("imageuri");
        if (uri != null) {
            ImageView coverView = view.findViewById(R.id.img_cover);
            ImageLoader.getInstance().displayImage(uri, coverView);
        }

        // While an action mode is active, a tap toggles that row's selection and redraws just that
        // row. Otherwise the tap plays the whole list starting at the tapped position.
        ItemClickSupport.get(recyclerView).clickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, final int position, View v) {
                if (actionMode != null) {
                    toggleSelection(DetailsFragment.this, position);

                    SongAdapter adapter = (SongAdapter) DetailsFragment.this.recyclerView.getAdapter();
                    adapter.notifyItemChanged(position);
                    return;
                }

                // The cursor is fetched at tap time rather than captured earlier, so it is the one
                // from the most recent successful load.
                final Cursor cursor = ((SongAdapter) DetailsFragment.this.recyclerView.getAdapter()).cursor;
                if (cursor == null)
                    return;

                // Posting to a Handler created on the main thread defers the play call until the
                // current click dispatch has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // getIdsFromCursor turns the cursor into an id array in cursor order, so
                        // position indexes that array directly, assuming one adapter row per
                        // cursor row.
                        MusicUtils.playAll(getLifecycleActivity(), MusicUtils.getIdsFromCursor(cursor), position);
                    }
                });
            }
        };

        // A long-press while a mode is already active returns false and changes nothing. Otherwise
        // it starts the mode and selects the pressed row, so the title shows "1 selected" straight
        // away.
        ItemClickSupport.get(recyclerView).longClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                if (actionMode != null)
                    return false;

                actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionModeCallback);

                // selectedIds is created in onCreate, so this check passes in normal use;
                // toggleSelection relies on actionMode, which was assigned just above.
                if(selectedIds != null) {
                    toggleSelection(DetailsFragment.this, position);

                    SongAdapter adapter = (SongAdapter) DetailsFragment.this.recyclerView.getAdapter();
                    adapter.notifyItemChanged(position);
                }
                MediaUtils.tintActionBar(getLifecycleActivity());
                return true;
            }
        };

        ((TextView) view.findViewById(R.id.btn_shuffle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shuffle does nothing until a load has put a cursor into the adapter.
                final Cursor cursor = ((SongAdapter) DetailsFragment.this.recyclerView.getAdapter()).cursor;
                if (cursor == null)
                    return;

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The ids come from MusicUtils.getSongIds rather than getIdsFromCursor;
                        // the -1 start index and both flags go to playQueue unchanged.
                        long[] list = MusicUtils.getSongIds(cursor);

                        MusicUtils.playQueue(getLifecycleActivity(), list, -1, true, true);
                    }
                });
            }
        });

        // registered comes from EventFragment and is set true by a successful LoadTask. A view
        // recreated on a retained instance therefore reuses the adapter's cursor instead of
        // querying again.
        if (!registered)
            startLoadTask();

        // The "actnmd" flag written in onSaveInstanceState restarts the action mode after
        // recreation. The title is not reset here, so it shows whatever the callback's setup gives
        // it until the next toggle.
        if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
            actionMode =  ((AppCompatActivity) getLifecycleActivity())
                    .startSupportActionMode(actionModeCallback);

            MediaUtils.tintActionBar(getLifecycleActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only records whether a mode is open; the selected positions are kept in the retained
        // selectedIds field, not in the bundle.
        if (outState!= null)
            outState.putBoolean("actnmd", (actionMode != null));
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view takes focus in touch mode so that its key listener receives the back key.
        View rootView = inflater.inflate(R.layout.fragm_sak_details, container, false);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the back key-down only while an action mode is open.
                // Otherwise false lets the host handle back as usual. The listener does not finish
                // the mode itself.
                return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && actionMode != null);
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Types other than 100, 101 and 110 inflate no menu here, so the findItem calls in
        // onPrepareOptionsMenu return null for them.
        switch (type) {
            case 100:
                inflater.inflate(R.menu.menu_artist_details, menu);
                break;
            case 101:
                inflater.inflate(R.menu.menu_album_details, menu);
                break;
            case 110:
                inflater.inflate(R.menu.menu_songs, menu);
                break;
            default:
                break;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Both menu lookups can return null when the inflated menu lacks the item. The outer catch
        // then skips the remaining check marks without failing menu preparation.
        try {
            MenuItem item = menu.findItem(R.id.action_asc);
            item.setChecked(MusicUtils.isDetailSortAscending(getContext(), type));

            Context context = getLifecycleActivity();
            int category = type;
            // When nothing was saved, or the type has no key, the default item is checked. Mode 0
            // on getSharedPreferences is private mode.
            int itemId = R.id.action_defaulto;
            try {
                SharedPreferences prefs = context.getSharedPreferences("sortprefv2", 0);
                switch (category) {
                    case 100:
                        itemId = prefs.getInt("key_artstitmid_det", R.id.action_defaulto);
                        break;
                    case 101:
                        itemId = prefs.getInt("key_albmitmid_det", R.id.action_defaulto);
                        break;
                    case 110:
                        itemId = prefs.getInt("key_yearitmid_det", R.id.action_defaulto);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stored id is the menu item id the user last picked in the default branch of
            // onOptionsItemSelected. Restoring it re-checks that radio item.
            MenuItem item2 = menu.findItem(itemId);
            item2.setChecked(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Flips the stored ascending flag by writing the negation of the current value. For
            // example, true becomes false under "key_album_detasc" for type 101. commit is
            // synchronous, so the flag is already stored when the reload starts.
            case R.id.action_asc: {
                Context context = getLifecycleActivity();
                int category = type;

                try {
                    SharedPreferences prefs = context.getSharedPreferences("sortprefv2", 0);
                    switch (category) {
                        case 101:
                            prefs.edit().putBoolean("key_album_detasc",
                                    !MusicUtils.isDetailSortAscending(context, category)).commit();
                            break;
                        case 100:
                            prefs.edit().putBoolean("key_artist_detasc",
                                    !MusicUtils.isDetailSortAscending(context, category)).commit();
                            break;
                        case 110:
                            prefs.edit().putBoolean("key_year_detasc",
                                    !MusicUtils.isDetailSortAscending(context, category)).commit();
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                startLoadTask();
                break;
            }
            // The sort entry only opens its submenu, so it returns before any preference write or
            // reload.
            case R.id.action_sort:
                return true;
            // Any other item id is treated as a sort choice. Both the item id (to restore the
            // check mark) and an ORDER BY fragment (for the query) are stored under keys for this
            // type.
            default: {
                 {
                    Context context = getLifecycleActivity();
                    int category = type;
                    int itemId = item.getItemId();
                    String sort;

                    try {
                        SharedPreferences prefs = context.getSharedPreferences("sortprefv2", 0);
                        SharedPreferences.Editor editor;
                        editor = prefs.edit();

                        switch (category) {
                            case 101:

                                // Example for type 101: choosing action_duration stores that item
                                // id under "key_albmitmid_det" and "duration" under
                                // "key_albumsort_det". Any unlisted id falls back to "track".
                                switch (itemId) {
                                    case R.id.action_title:
                                        sort = "title COLLATE NOCASE ";
                                        break;
                                    case R.id.action_artist:
                                        sort = "artist COLLATE NOCASE ";
                                        break;
                                    case R.id.action_date:
                                        sort = "date_added";
                                        break;
                                    case R.id.action_duration:
                                        sort = "duration";
                                        break;
                                    default:
                                        sort = "track";
                                        break;
                                }

                                editor.putInt("key_albmitmid_det", itemId);
                                editor.putString("key_albumsort_det", sort);
                                break;
                            case 100:
                                // Types 100 and 110 offer no artist sort, and both fall back to
                                // "album COLLATE NOCASE " for an unlisted id.
                                switch (itemId) {
                                    case R.id.action_title:
                                        sort = "title COLLATE NOCASE ";
                                        break;
                                    case R.id.action_date:
                                        sort = "date_added";
                                        break;
                                    case R.id.action_duration:
                                        sort = "duration";
                                        break;
                                    default:
                                        sort = "album COLLATE NOCASE ";
                                        break;
                                }

                                editor.putInt("key_artstitmid_det", itemId);
                                editor.putString("key_artistsort_det", sort);
                                break;
                            case 110:

                                switch (itemId) {

                                    case R.id.action_title:
                                        sort = "title COLLATE NOCASE ";
                                        break;
                                    case R.id.action_date:
                                        sort = "date_added";
                                        break;
                                    case R.id.action_duration:
                                        sort = "duration";
                                        break;
                                    default:
                                        sort = "album COLLATE NOCASE ";
                                        break;
                                }

                                editor.putInt("key_yearitmid_det", itemId);
                                editor.putString("key_yearsort_det", sort);
                                break;
                        }

                        // commit runs even for a type with no case; the editor is then empty and
                        // nothing changes. Being synchronous, it finishes before startLoadTask
                        // reads the new order.
                        editor.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reloads after every non-sort, non-asc item, including types that stored
                    // nothing.
                    startLoadTask();
                }
            }
        }

        // Both handled branches still reach super, which returns the default result for the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {

        // Cancelled in both onDestroyView and onDestroy. A load finishing after the view is gone
        // would otherwise touch getView().
        cancelLoadTask();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        cancelLoadTask();

        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event == null)
            return;

        // While a load is still running the event is dropped; that load's result will replace the
        // list anyway.
        if (!MediaUtils.isTaskFinished(loadTask))
            return;

        switch (event) {
            // Refreshes the adapter's notion of the current song and redraws all rows, without
            // querying again.
            case "com.android.music.metachanged_aby":
                if (adapter != null) {
                    adapter.updateCurrentSong();
                    adapter.notifyDataSetChanged();
                }
                break;
            // Re-applies the application-wide highlight colour MyApplication.b, the same value set
            // in onCreate.
            case "thmclr":
                if (adapter != null)
                    adapter.setHighlightColor(MyApplication.b);

                adapter.notifyDataSetChanged();
                break;
            // "playslschnged" is also posted by the remove action in the popup below, so a removal
            // leads to a fresh query.
            case "playslschnged":
            case "filedel":
                startLoadTask();
                break;
        }
    }

    /**
     * The reference is cleared only when a running task is cancelled. A finished task stays
     * referenced, which isTaskFinished in onMessageEvent accepts.
     */
    public final void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * A task still running is cancelled first. AsyncTask then calls onCancelled instead of
     * onPostExecute, so only the newest load swaps its cursor into the adapter.
     */
    public final void startLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);

        loadTask = new LoadTask();
        // The thread pool executor lets the new load start without waiting behind other AsyncTasks
        // on the serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention means onCreate runs once per fragment instance, so the adapter and selection
        // list are built only once.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Created before the adapter because the adapter constructor receives this list together
        // with a null initial cursor.
        selectedIds = new ArrayList<>();

        adapter = new SongAdapter(getContext(), null, selectedIds);

        // Routes the adapter's per-row menu clicks to onItemClick(View, int) below.
        adapter.listener = this;

        adapter.setHighlightColor(MyApplication.b);
    }

    /**
     * Runs on a LoadTask background thread. Unknown types, empty history and failed queries all
     * return null, which LoadTask shows as an empty list.
     */
    public Cursor loadCursor(String term, int category) {
        Cursor c = null;

        // Types 96, 100, 101 and 110 pass term to getCategorySongsCursor. Type 105 ignores term.
        // Type 102 needs term to hold a decimal number after trimming, otherwise Long.valueOf
        // throws.
        switch (category) {
            case 96:
            case 100:
            case 101:
                 c = MusicUtils.getCategorySongsCursor(getLifecycleActivity(), term, category);
               break;
            case 110:
                 c = MusicUtils.getCategorySongsCursor(getLifecycleActivity(), term, category);
                break;
            case 105:
                 c = MusicUtils.getRecentlyAddedCursor(getContext());
                break;
            case 102:
                c = MusicUtils.getGenreSongsCursor(getLifecycleActivity(), Long.valueOf(term.trim()));
                 break;
            // Types 93, 94 and 95 read up to 200 history rows from the Room database, turn them
            // into song ids in DAO order and query MediaStore for exactly those ids.
            case 93:
            case 94:
            case 95:
                Context context = getContext();
                long[] list = null;
                try {
                    switch (category) {
                        case 93:
                            List<HistoryEntity> rm = AppDatabase.getInstance(context)
                                                    .playbackDao().getSuggestedHistory(200);
                            rm.size();
                            if (rm.size() > 0) {
                                list = new long[rm.size()];
                                for (int i = 0; i < rm.size(); i++) {
                                    list[i] = rm.get(i).songId;
                                }
                            }
                            break;
                        case 94:
                                List<HistoryEntity> rp = AppDatabase.getInstance(context)
                                                    .playbackDao().getMostPlayedHistory(200);
                            if (rp != null && rp.size() > 0) {
                                list = new long[rp.size()];
                                for (int i = 0; i < rp.size(); i++) {
                                    list[i] = rp.get(i).songId;
                                }
                            }
                            break;
                        case 95:
                                List<HistoryEntity> mp = AppDatabase.getInstance(context)
                                                    .playbackDao().getRecentHistory(200);
                            if (mp != null && mp.size() > 0) {
                                list = new long[mp.size()];
                                for (int i = 0; i < mp.size(); i++) {
                                    list[i] = mp.get(i).songId;
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // No history rows means list stays null; the break leaves the outer switch and
                    // null is returned.
                    if (list == null)
                        break;

                    int length = list.length;
                    if (length < 1)
                        break;

                    // Example with ids 42, 7, 19: the selection becomes "_id IN (42,7,19)". The
                    // comma is skipped after the last id.
                    StringBuilder selection = new StringBuilder();
                    selection.append(MediaStore.Audio.Media._ID + " IN (");
                    for (int i = 0; i < length; i++) {
                        selection.append(list[i]);
                        if (i < length - 1) {
                            selection.append(",");
                        }
                    }
                    selection.append(")");

                    // A positive minimum duration adds a filter; with 30000 the selection gains "
                    // AND duration > 30000". Zero or less adds nothing.
                    int tm = MusicUtils.getMinDurationMs(context);
                    if (tm > 0) {
                        selection.append(" AND " + MediaStore.Audio.Media.DURATION + " > " + tm);
                    }

                    selection.toString();

                    // Sort order that keeps the rows in the order of the id list
                    StringBuilder cc = new StringBuilder();
                    // With ids 42, 7, 19 the order becomes " CASE _id WHEN 42 THEN 1 WHEN 7 THEN 2
                    // WHEN 19 THEN 3 END ". MediaStore's IN clause alone would not keep the
                    // history order.
                    cc.append(" CASE ");

                    cc.append(MediaStore.Audio.Media._ID);
                    for (int i = 0; i < length; i++) {
                        cc.append(" WHEN ");
                        cc.append(list[i]);
                        cc.append(" THEN ");
                        cc.append(i + 1);
                    }

                    cc.append(" END ");
                    cc.toString();

                    // Rows whose ids are missing from MediaStore, or filtered out by duration, are
                    // simply absent, so the cursor can be shorter than the history list.
                    Cursor mus = MusicUtils.queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MusicUtils.songColumns, selection.toString(), null, cc.toString());

                    // A null query result falls through to return c, which is still null for these
                    // types.
                    if (mus != null)
                        return mus;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return c;
    }

    /**
     * Raw AsyncTask: the result is an Object that onPostExecute casts back to Cursor.
     */
    public class LoadTask extends AsyncTask{

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // bucketName and type are read when the task runs on the background thread, not when
            // it was created.
            return loadCursor(bucketName, type);
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // A null cursor, or cancellation, empties the adapter but leaves the subtitle and
                // duration texts unchanged.
                if (isCancelled() || o == null) {
                    if (adapter != null)
                        adapter.swapCursor(null);

                    return;
                }

                Cursor cursor = (Cursor) o;

                // Example: two rows of 180000 and 240000 ms give "2 songs" and a total of 420000
                // ms for makeShortTimeString. An empty cursor leaves both texts as they were.
                if (cursor.getCount() > 0) {
                    ((TextView) getView().findViewById(R.id.txt_subtitle))
                            .setText(cursor.getCount() + " " + getString(R.string.songs));

                    long tracTime = 0;

                    if (cursor.moveToFirst()) {
                        do {
                            // The loop leaves the cursor after its last row; the adapter and click
                            // handlers position it themselves before reading.
                            tracTime = tracTime + cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        } while (cursor.moveToNext());

                        ((TextView) getView().findViewById(R.id.txt_dur))
                                .setText(MusicUtils.makeShortTimeString(getContext(), tracTime));
                    }
                }

                // The swap happens after the header texts. If the view is already gone, getView()
                // throws first and the catch skips both the swap and registered.
                if (adapter != null)
                    adapter.swapCursor(cursor);

                registered = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds at most one load. startLoadTask replaces it, and cancelLoadTask clears it only when it
     * cancels a running task.
     */
    public LoadTask loadTask;

   /**
    * Builds the row popup. Types 93 to 95 get one extra last entry for removal, so which 14 can
    * only occur for them. Each index of which matches the position of the string in menuitems.
    */
   @Override
    public void onItemClick(View view, final int position) {
        String[] menuitems;
        switch (type) {
            case 93:
            case 94:
            case 95:
                menuitems = new String[]{getResources().getString(R.string.play), getResources().getString(R.string.playnext),
                        getResources().getString(R.string.addtoqueue), getResources().getString(R.string.addtoqueueall),
                        getResources().getString(R.string.preview),
                        getResources().getString(R.string.addtoplaylist), getResources().getString(R.string.editag),
                        getResources().getString(R.string.send),
                        getResources().getString(R.string.delete),
                        getResources().getString(R.string.cut),
                        getResources().getString(R.string.setasringtone), getResources().getString(R.string.details),
                        getResources().getString(R.string.search_hint), getResources().getString(R.string.add_to_book),
                        getResources().getString(R.string.removefromplaylist)};
                break;
            default:
                menuitems = new String[]{getResources().getString(R.string.play), getResources().getString(R.string.playnext),
                        getResources().getString(R.string.addtoqueue), getResources().getString(R.string.addtoqueueall),
                        getResources().getString(R.string.preview),
                        getResources().getString(R.string.addtoplaylist), getResources().getString(R.string.editag),
                        getResources().getString(R.string.send),
                        getResources().getString(R.string.delete),
                        getResources().getString(R.string.cut),
                        getResources().getString(R.string.setasringtone), getResources().getString(R.string.details),
                        getResources().getString(R.string.search_hint), getResources().getString(R.string.add_to_book)};
                break;
        }

        final Cursor cursor = ((SongAdapter) recyclerView.getAdapter()).cursor;

        if (cursor == null)
            return;

        // The cursor position is checked only for an empty cursor; a failing moveToPosition
        // returns before any id is read.
        if (cursor.getCount() < 1)
            return;

        try {
            cursor.moveToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The id is read once, when the menu opens, and captured by the listener, so the actions
        // below work on it even if the cursor moves later.
        final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

        PopupMenuHelper popup = new PopupMenuHelper(getLifecycleActivity(), view.findViewById(R.id.img_menu), menuitems);

        popup.listener = new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View v, int which) {
                // Entries 1 and 2 both enqueue the single id, differing only in the mode number
                // passed to enqueue. Entry 3 queues the ids of every row in the list.
                switch (which) {
                    case 0:
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                long[] list = {id};
                                MusicUtils.playAll(getLifecycleActivity(), list, 0);
                            }
                        });
                        break;
                    case 1:
                        MusicUtils.enqueue(getLifecycleActivity(), new long[]{id}, 2);
                        break;
                    case 2:
                        MusicUtils.enqueue(getLifecycleActivity(), new long[]{id}, 3);
                        break;
                    case 3:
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
                        // Bookmark values are read from whatever row the shared cursor points at
                        // when the entry is chosen, and saved with a start position of 0.
                        try {
                            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            long albumid = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            MusicUtils.saveBookmark(getContext(), id, albumid, title, 0L, duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The removal runs on a new thread. The "playslschnged" event posted
                    // afterwards reaches onMessageEvent, which reloads the list unless a load is
                    // still running.
                    case 14:
                        try {
                            final Runnable removeTask = new RemoveItemTask(getContext(), id);
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    removeTask.run();
                                    EventBus.getDefault().post("playslschnged");
                                }
                            });
                            thread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        popup.show();
    }

    /**
     * Mirrors the select-all checkbox in the action mode. onPrepareActionMode restores the box
     * from it after each invalidate.
     */
    public boolean selectAll = false;
    /**
     * Holds adapter positions, not media ids. onActionItemClicked converts them to ids through the
     * cursor.
     */
    public ArrayList<Integer> selectedIds;
    public ActionMode actionMode;

    /**
     * Static, and takes the fragment explicitly. actionMode must be non-null because the title is
     * always updated. Both callers ensure this: the click path checks it, and the long-press path
     * has just assigned it.
     */
    public static void toggleSelection(DetailsFragment fragment, int position) {
        if (fragment.selectedIds.contains(position)) {
            // Integer.valueOf makes this remove(Object). Deselecting position 3 removes the value
            // 3 rather than the element at index 3.
            fragment.selectedIds.remove(Integer.valueOf(position));

            // Deselecting any row while select-all is on unticks the box: invalidate makes
            // onPrepareActionMode set the checkbox from the now false flag.
            if (fragment.selectAll && fragment.actionMode != null) {
                fragment.selectAll = false;

                fragment.actionMode.invalidate();
            }
        } else {
            fragment.selectedIds.add(position);
        }
        fragment.actionMode.setTitle(fragment.selectedIds.size() + " " + fragment.getString(R.string.selected));
    }

    /**
     * Shared by the long-press path and the state-restore path in onViewCreated, so both start the
     * same mode menu.
     */
    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_mode_fragments, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, final Menu menu) {
            try {
                CheckBox selectAllBox = (CheckBox) menu.findItem(R.id.action_selectall).getActionView();
                // The listener is detached before setChecked, so restoring the box
                // programmatically does not fire the handler, which would clear selectedIds.
                selectAllBox.setOnCheckedChangeListener(null);
                selectAllBox.setChecked(selectAll);
                selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        selectAll = isChecked;

                        // Ticking selects every position from 0 to getItemCount() minus 1.
                        // Unticking leaves the selection empty rather than restoring earlier
                        // picks.
                        selectedIds.clear();

                        if (isChecked) {
                            int items = adapter.getItemCount();
                            for (int i = 0; i < items; ++i)
                                selectedIds.add(i);
                        }

                        actionMode.setTitle(selectedIds.size() + " " + getString(R.string.selected));

                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The menu is not reported as changed, although the checkbox state has just been set.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            // With no cursor the click is consumed and nothing happens. Otherwise the selected
            // positions become ids, and the mode is finished when handleAction reports its result.
            Cursor cursor = ((SongAdapter) recyclerView.getAdapter()).cursor;
            if (cursor != null) {
                MusicUtils.handleAction(getLifecycleActivity(),
                        MusicUtils.getIdsAtPositions(cursor, selectedIds), item.getItemId(), false, new MusicUtils.ActionCallback() {
                            @Override
                            public void onResult(int count) {
                                if (mode != null)
                                    mode.finish();
                            }
                        });
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode makes taps play again. Clearing the selection and redrawing
            // removes every row highlight.
            actionMode = null;

            if (selectedIds != null) {
                selectedIds.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };
}
