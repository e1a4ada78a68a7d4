/*
 * Shows each device video folder (MediaStore bucket) as a row with its video count and a flag for
 * videos added in the last three days. A LoadBucketsTask queries MediaStore off the main thread
 * through queryBuckets and swaps the result into the retained DirAdapter, while startLoad and
 * cancelLoad keep loadTask pointing at the current task. Tapping a row opens VideoDetailFragment
 * for that bucket. A long press starts a contextual action mode in which taps toggle entries in
 * adapter.selectedItems, and its menu items resolve the selected buckets to file paths for
 * VideoPlaybackHelper. Event bus strings trigger a reload or a recolor.
 */
package app.video.album;

import android.database.Cursor;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.ui.EventFragment;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.permission.dialog.Callback;
import app.permission.dialog.VideoPlaybackHelper;
import app.ui.media.list.DirAdapter;
import audio.ItemClickSupport;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoAlbumFragment extends EventFragment implements DirAdapter.DirAdapterListener {
    public final String tag = this.getClass().getSimpleName();
    public DirAdapter adapter;
    public RecyclerView recyclerView;
    public ActionMode actionMode;
    /**
     * True while the select-all checkbox is checked; toggleSelection clears it when any row is
     * deselected.
     */
    public boolean allSelected = false;
    /**
     * Only the first load shows the progress bar; later reloads replace the list without it.
     */
    public boolean firstLoad = true;
    public ProgressBar progressBar;
    /**
     * Current bucket loader; null after cancelLoad, and replaced by each startLoad.
     */
    public LoadBucketsTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter and its items across configuration changes,
        // which is why onViewCreated can skip reloading once registered is set.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        adapter = new DirAdapter(this.getContext());
        adapter.listener = this;
        if (adapter.accentColor != MyApplication.accentColor) {
            adapter.accentColor = MyApplication.accentColor;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragm_album, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv);
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar2);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);
        // In action mode a tap toggles the row's selection; otherwise a bucket row opens its video
        // list.
        ItemClickSupport.get(recyclerView).clickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                if (adapter != null) {
                    if (actionMode != null) {
                        toggleSelection(position);
                    } else if (getLifecycleActivity() instanceof MainActivity) {
                        MediaItem item = adapter.getItem(position);
                        if (item != null && item.getType() == 0) {
                            BucketItem bi = (BucketItem) item;
                            MainActivity activity = (MainActivity) getLifecycleActivity();
                            // The detail fragment receives the numeric bucket id as text under the
                            // "bucketname" key, not the folder's display name.
                            String bucketName = String.valueOf(bi.rowId);
                            if (bucketName != null) {
                                // open the bucket's videos unless they are already shown
                                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                Fragment current = fragmentManager.findFragmentById(R.id.container_body);
                                // Skips the transaction when a VideoDetailFragment already fills
                                // the container, so the back stack gets no duplicate.
                                if (current == null || !(current instanceof VideoDetailFragment)) {
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    Bundle args = new Bundle();
                                    args.putString("bucketname", bucketName);
                                    Fragment subFragment = new VideoDetailFragment();
                                    subFragment.setArguments(args);
                                    transaction.replace(R.id.container_body, subFragment, "frSub");
                                    transaction.addToBackStack("detailfrag");
                                    transaction.commit();
                                }
                                // Set even when the transaction is skipped because a detail
                                // fragment is already showing.
                                activity.currentPage = 7;
                            }

                        }
                    }
                }
            }
        };
        ItemClickSupport.get(recyclerView).longClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                // Returning false while a mode is running leaves the long press unconsumed and
                // keeps the current selection mode.
                if (actionMode != null) {
                    return false;
                }
                // The long-pressed row becomes the first selection; toggleSelection needs
                // actionMode set, so this assignment must come first.
                actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionCallback);
                toggleSelection(position);
                MediaUtils.tintActionBar(getLifecycleActivity());
                return true;
            }
        };
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the Back key-down only while an action mode is active; otherwise Back
                // passes on.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && actionMode != null;
            }
        });
        return v;
    }


    @Override
    public void onDestroy() {
        // Both teardown callbacks cancel an unfinished loader, so AsyncTask calls onCancelled
        // instead of onPostExecute and no result reaches a destroyed view.
        cancelLoad();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancelLoad();
        super.onDestroyView();
    }

    @SuppressWarnings(value = {"unused"})
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final String event) {
        if (event == null) {
            return;
        }
        // Events arriving while a load is still running are dropped, as judged by
        // MediaUtils.isTaskFinished on loadTask.
        if (!MediaUtils.isTaskFinished(loadTask)) {
            return;

        }
        // "filedel" reloads the list so counts reflect removed files; "thmclr" reapplies the app
        // accent color and redraws every row.
        if (event.equals("filedel")) {
            startLoad();
        } else if (event.equals("thmclr")) {
            if (adapter != null) {
                if (adapter.accentColor != MyApplication.accentColor) {
                    adapter.accentColor = MyApplication.accentColor;
                }
            }
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        if (out != null) {
            // Only whether an action mode was open is saved, not which rows were selected.
            out.putBoolean("actnmd", actionMode != null);
        }
        super.onSaveInstanceState(out);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // registered is set when a load finishes, so a recreated view of this retained fragment
        // reuses the adapter's items instead of querying again.
        if (!registered) {
            startLoad();
        }
        if (savedInstanceState != null) {
            boolean b = savedInstanceState.getBoolean("actnmd", false);
            if (b) {
                // Reopens the action mode if one was open when state was saved.
                actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionCallback);
                MediaUtils.tintActionBar(getLifecycleActivity());
            }
        }
    }

    /**
     * Turns a video cursor sorted by folder name into one BucketItem per distinct bucket id,
     * consuming and closing the cursor. Each kept bucket costs two more MediaStore queries: one
     * for its video count and one for hasRecentVideos. Rows whose folder name is null or empty are
     * skipped. A null cursor gives an empty list, and any exception is printed and the items
     * gathered so far are returned. Example: rows with bucket ids 5, 5, 9 yield two items, for 5
     * and 9.
     */
    public ArrayList<MediaItem> queryBuckets(Cursor cursor) {
        ArrayList<MediaItem> d = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int nameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                    int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                    int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                    ArrayList<Integer> allids = new ArrayList<>();

                    do {
                        String name = cursor.getString(nameColumn);
                        String time = cursor.getString(dateColumn);
                        String path = cursor.getString(pathColumn);
                        int bucketId = cursor.getInt(bucketIdColumn);
                        // allids records every id seen, including ones skipped for lacking a name,
                        // so later rows of the same bucket are ignored.
                        if (!allids.contains(bucketId)) {
                            allids.add(bucketId);
                            if (name != null && name.length() > 0) {
                                BucketItem i = new BucketItem();
                                i.rowId = bucketId;
                                i.label = name;
                                String bucketname = String.valueOf(bucketId);
                                // get video count within bucket
                                int c = 0;
                                try {
                                    String dateQuery;
                                    // Counting all rows whose BUCKET_ID matches gives the bucket's
                                    // video count; a failed query leaves it at 0.
                                    dateQuery = MediaStore.Video.Media.BUCKET_ID + " = " + bucketname;
                                    Cursor query = getLifecycleActivity().getContentResolver().query(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            null,
                                            dateQuery,
                                            null,
                                            null);
                                    if (query != null) {
                                        c = query.getCount();
                                        query.close();
                                    }
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                }
                                i.count = c;
                                i.recent = hasRecentVideos(String.valueOf(bucketId));
                                d.add(i);
                            }
                        }
                    } while (cursor.moveToNext());
                    allids.clear();
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        // Runs whether or not the loop threw, since the exception is caught above.
        if (cursor != null) {
            cursor.close();
        }
        return d;
    }


    /**
     * Flips one row's selection and retitles the action mode with the count, e.g. "3 selected".
     * actionMode must already be set: both callers ensure this, from a tap in action mode or right
     * after the long press starts it.
     */
    public void toggleSelection(int position) {
        if (adapter != null) {
            boolean b = adapter.selectedItems.get(position, false);
            if (b) {
                adapter.selectedItems.delete(position);
            } else {
                adapter.selectedItems.put(position, true);
            }
            adapter.notifyItemChanged(position);
            // Deselecting any row while select-all was on clears the flag and invalidates the
            // mode, so onPrepareActionMode unchecks the checkbox.
            if (b && allSelected) {
                allSelected = false;
                actionMode.invalidate();
            }

            String s = (adapter.selectedItems != null ? adapter.selectedItems.size() : 0) + " " + getString(R.string.selected);
            actionMode.setTitle(s);
        }
    }

    /**
     * Only an unfinished task is cancelled and dropped; a finished one stays in loadTask.
     */
    public final void cancelLoad() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }


    /**
     * Returns true when the bucket has at least one video whose DATE_ADDED lies within the last
     * 259200 seconds, which is three days. Example: a current time of 1,000,000 s gives a cutoff
     * of 740,800, so a video added at 800,000 counts. A query failure or a null cursor gives
     * false.
     */
    public final boolean hasRecentVideos(String bucketId) {
        try {
            long oneDayInSeconds = 259200; // 3 * 24 * 60 * 60
            long currentTimeInSeconds = System.currentTimeMillis() / 1000;
            long threeDaysAgo = currentTimeInSeconds - oneDayInSeconds;
            String selection = MediaStore.Video.Media.BUCKET_ID + " = " + bucketId + "  AND " + MediaStore.Video.Media.DATE_ADDED + " > " + threeDaysAgo;
            Cursor cursor = getLifecycleActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);

            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();

                return count > 0;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }


    /**
     * Cancels any unfinished loader before starting a fresh one, so a slower earlier query cannot
     * overwrite newer results.
     */
    public final void startLoad() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LoadBucketsTask();
        loadTask.execute();
    }

    /**
     * Drives the contextual mode started by a long press. It inflates the mode menu, binds the
     * select-all checkbox, runs actions on the selected buckets and clears the selection when the
     * mode ends.
     */
    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_mode_video, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // the "select all" item is a checkbox action view
            MenuItem checkable = menu.findItem(R.id.action_selectall);
            View actionView;
            try {

                actionView = checkable.getActionView();

                CheckBox cb = (CheckBox) actionView;
                // The listener is removed before setChecked so restoring the state does not fire
                // onCheckedChanged and wipe or refill the selection.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(allSelected);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton v, boolean b) {
                        allSelected = b;
                        if (adapter != null) {
                            adapter.selectedItems.clear();
                            // Checking selects positions 0 through getItemCount()-1; unchecking
                            // leaves the selection empty after the clear above.
                            if (b) {
                                int len = adapter.getItemCount();
                                for (int i = 0; i < len; i++) {
                                    adapter.selectedItems.put(i, true);
                                }
                            }

                            adapter.notifyDataSetChanged();

                            String s = (adapter.selectedItems != null ? adapter.selectedItems.size() : 0) + " " + getString(R.string.selected);

                            actionMode.setTitle(s);
                        }


                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Returning false reports that the menu itself was not changed.
            return false;
        }


        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();

            if (adapter == null) {
                return true;

            }
            ArrayList<String> paths = new ArrayList<>();
            // selectedItems is keyed by adapter position; keyAt collects the selected positions in
            // key order.
            ArrayList<Integer> items = new ArrayList<>(adapter.selectedItems.size());
            for (int i = 0; i < adapter.selectedItems.size(); i++) {
                items.add(adapter.selectedItems.keyAt(i));
            }
            int len = items.size();
            if (adapter.getItemCount() > 0 && len > 0) {
                String[] ids = new String[len];
                for (int i = 0; i < len; i++) {
                    int k = items.get(i);
                  MediaItem item2 =  adapter.getItem(k);
                  // Only bucket rows fill their slot in ids; a row of another type leaves it null.
                  if(item2 !=null && item2.getType()==0) {
                      ids[i] = String.valueOf(((BucketItem) item2).rowId);
                  }
                }

                    // The videos of all chosen buckets are gathered into one path list.
                    paths = VideoPathResolver.queryVideoPaths(getContext(),ids);
            }

            // Runs even with nothing selected, passing an empty path list; the callback closes the
            // action mode once the helper reports the action done.
            VideoPlaybackHelper.handleAction(getContext(),paths,itemId,new Callback() {
                @Override
                public void perform() {
                    if (mode != null) {
                        mode.finish();
                    }
                }
            });

            return true;
        }


        @Override


        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode lets taps open buckets again and lets the next long press start
            // a new mode.
            actionMode = null;
            if (adapter != null) {
                adapter.selectedItems.clear();
                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Loads bucket rows in the background; results reach the adapter on the main thread only if
     * the task was not cancelled.
     */
    public class LoadBucketsTask extends AsyncTask<Void, Void, ArrayList<MediaItem>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressBar must already exist, so the first load has to start after onCreateView.
            if (firstLoad) {
                progressBar.setVisibility(View.VISIBLE);
            }
            firstLoad = false;

        }

        @Override
        protected ArrayList<MediaItem> doInBackground(Void... params) {
            ArrayList<MediaItem> entries = null;
            try {
                Cursor cursor;
                String[] cols;
                cols = new String[]{MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA};
                String orderby = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " COLLATE NOCASE ";
                // Sorting by display name, ignoring case, gives the list its alphabetical order,
                // since queryBuckets keeps cursor order.
                cursor = MusicUtils.queryMedia(getContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, null, null, orderby);
                entries = queryBuckets(cursor);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // Null when the query or parsing throws; onPostExecute then leaves the list untouched.
            return entries;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaItem> mediaItems) {
            super.onPostExecute(mediaItems);
            if (progressBar != null) {
                // The bar is hidden before any early return so it never stays visible.
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (isCancelled() || mediaItems == null) {
                return;
            }
            // An empty result keeps the previous rows instead of clearing the list.
            if (mediaItems.size() > 0) {
                // Notifying the adapter while the RecyclerView is computing layout throws, so the
                // update is skipped then.
                if (recyclerView != null && !recyclerView.isComputingLayout()) {
                    try {
                        adapter.items = mediaItems;
                        // Old selections refer to positions in the replaced list, so they are
                        // cleared.
                        adapter.selectedItems.clear();
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Marks that a load has completed, which onViewCreated checks before loading again; it
            // is set after an empty result too.
            registered = true;
        }
    }
}
