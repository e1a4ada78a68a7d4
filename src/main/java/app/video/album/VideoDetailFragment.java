/*
 * Shows the videos of one MediaStore bucket, whose id arrives as the "bucketname" argument, and
 * lets the user play, sort and act on them. A VideoLoadTask queries MediaStore off the main
 * thread, with its order read from the "vidsortv2" preferences. queryVideos turns the cursor into
 * VideoItems, and the task puts them into the retained VideoAdapter. Taps play the files that
 * exist, and a long press starts a contextual action mode. That mode's selection lives in the
 * adapter's selectedItems, keyed by position. Sort choices and "filedel" events reload the list,
 * and cancelLoading stops a pending load on teardown.
 */
package app.video.album;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.ui.EventFragment;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.permission.dialog.Callback;
import app.permission.dialog.VideoPlaybackHelper;
import app.ui.media.list.VideoAdapter;
import audio.ItemClickSupport;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.sak.vid.VideoItem;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDetailFragment extends EventFragment implements VideoAdapter.VideoAdapterListener {

    public final String tag = this.getClass().getSimpleName();
    /**
     * Mirrors the select-all checkbox in the action mode. toggleSelection clears it when any row
     * is deselected.
     */
    public boolean selectAll = false;

    /**
     * Created once in onCreate. It holds both the video list and the selection, which every
     * handler here reads by position.
     */
    public VideoAdapter videoAdapter;
    /**
     * The most recent load. loadVideos replaces it and cancelLoading nulls it, while a finished
     * task stays referenced.
     */
    public VideoLoadTask loadTask;
    public RecyclerView recyclerView;
    /**
     * Non-null while the contextual selection mode is open. While it is set, taps toggle selection
     * instead of playing, and the back key is swallowed.
     */
    public ActionMode actionMode;
    public String bucketName;
    public static final int defaultIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate runs once across configuration changes, so the
        // adapter and its loaded list survive a recreated view.
        this.setRetainInstance(true);
        // Without this, onCreateOptionsMenu is not called and the sort items are not offered.
        setHasOptionsMenu(true);

        videoAdapter = new VideoAdapter(getContext());
        videoAdapter.listener = this;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_video_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragm_album ,container,false);
        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setAdapter(videoAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);


        // getArguments must be non-null here. The value read is later compared to BUCKET_ID in the
        // load query, not to a bucket display name.
        bucketName = getArguments().getString("bucketname");

        // Taps toggle selection while an action mode is open. Otherwise they build a playlist of
        // the rows whose files still exist and start playback at the tapped one.
        ItemClickSupport.get(recyclerView).clickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, final int position, View view) {
                if (videoAdapter != null) {
                    if (actionMode!=null) {
                        toggleSelection(VideoDetailFragment.this, position);
                    } else {
                        ArrayList<String> paths = new ArrayList();
                        boolean startposition = false;
                        // The tapped row's index in paths, which leaves out the missing rows.
                        int playPosition = position;
                        // Keeps only the paths whose file exists, and lowers playPosition by one
                        // for each missing row before the tap. Example: with position 3 tapped and
                        // rows 0 and 2 missing, paths holds rows 1, 3 and 4, and playPosition 1
                        // picks row 3.
                        for (int i=0; i<videoAdapter.getItemCount(); i++) {
                            String str = videoAdapter.getVideo(i).path;
                            if (!new File(str).exists()) {

                                // A missing tapped row only sets the warning flag and leaves
                                // playPosition unchanged. Example: rows 0, 1 and 3 exist and
                                // tapped row 2 is missing, so paths holds rows 0, 1 and 3, and
                                // playPosition 2 picks row 3.
                                if (i == position) {
                                    startposition = true;
                                } else if (i < position) {
                                    playPosition--;
                                }
                            } else {
                                if (str != null) {
                                    paths.add(str);
                                }
                            }
                        }

                        if (startposition) {
                            Toast.makeText(getContext(), R.string.filenotfound, Toast.LENGTH_LONG).show();
                            // Asks the media scanner to rescan the missing path so its MediaStore
                            // entry can be refreshed. The completion callback is empty and nothing
                            // waits for it.
                            MediaScannerConnection.scanFile(getContext(),
                                    new String[]{videoAdapter.getVideo(position).path}, new String[] { "video/mp4" }, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri)
                                        {
                                        }
                                    });
                        }

                        VideoPlaybackHelper.play(getContext(), paths, playPosition);

                    }
                }
            }
        };

        // A long press starts the action mode only when none is open, then selects the pressed row
        // and consumes the event. During an open mode it returns false, so the press is not
        // consumed.
        ItemClickSupport.get(recyclerView).longClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                if (actionMode != null) {
                    return false;
                }
                // Start the contextual action bar with the selection callback
                actionMode = ((AppCompatActivity)getLifecycleActivity()).startSupportActionMode(actionCallback);
                toggleSelection(VideoDetailFragment.this, position);
                MediaUtils.tintActionBar(getLifecycleActivity());
                return true;
            }
        };

        // The root view must hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The back press is consumed only on ACTION_DOWN while a selection mode is
                        // open. Every other key or state returns false, so normal handling
                        // continues.
                        if (actionMode != null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
                return false;
            }
        } );


        return rootView;
    }

    /**
     * Used both by the long press and by the restore in onViewCreated. It inflates the selection
     * menu, wires the select-all checkbox, sends the selected paths to VideoPlaybackHelper and
     * clears the selection when the mode ends.
     */
    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                MenuItem checkItem = menu.findItem(R.id.action_selectall);
                CheckBox checkBox = (CheckBox) checkItem.getActionView();
                // The listener is detached before setChecked, so restoring the box from selectAll
                // does not fire the handler and rebuild the selection.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(selectAll);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        selectAll = b;
                        if (videoAdapter != null) {
                            videoAdapter.selectedItems.clear();
                            // Checking the box selects positions 0 to getItemCount()-1, and
                            // unchecking it leaves the selection empty. Example: checking with 5
                            // videos gives keys 0 to 4 and a title of 5 followed by the selected
                            // string.
                            if (b) {
                                for (int i = 0; i < videoAdapter.getItemCount(); i++) {
                                    videoAdapter.selectedItems.put(i, true);
                                }
                            }
                            videoAdapter.notifyDataSetChanged();

                            actionMode.setTitle(videoAdapter.selectedItems != null ? (videoAdapter.selectedItems.size()+" "+ getString(R.string.selected)) : "0 "+ getString(R.string.selected));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            final MenuInflater inflater = mode.getMenuInflater();
            // Returning true after inflating the menu is what lets the mode start.
            inflater.inflate(R.menu.menu_mode_video, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            final int selectedItem = item.getItemId();
            if (videoAdapter == null) {
                return true;
            }
            ArrayList<String> paths = new ArrayList();
            // The selected positions are copied out first, and then mapped to paths. A position
            // for which getVideo returns null is dropped.
            ArrayList<Integer> items = new ArrayList<Integer>(videoAdapter.selectedItems.size());
            for (int i = 0; i < videoAdapter.selectedItems.size(); i++) {
                items.add(videoAdapter.selectedItems.keyAt(i));
            }

            if (videoAdapter.getItemCount() > 0 && items.size() > 0) {
                for (int index : items) {
                    VideoItem video = videoAdapter.getVideo(index);
                    if (video != null) {
                        paths.add(video.path);
                    }
                }
            }
            // The callback finishes the action mode once the helper has performed the action.
            // Finishing runs onDestroyActionMode, which clears the selection.
            VideoPlaybackHelper.handleAction(getContext(), paths, selectedItem, new Callback() {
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
//Remove selection
            actionMode = null;
            if (videoAdapter != null) {
                videoAdapter.selectedItems.clear();
                videoAdapter.notifyDataSetChanged();
            }
        }
    };



    /**
     * cancel(true) also keeps a running task from delivering, because AsyncTask then calls
     * onCancelled instead of onPostExecute.
     */
    public final void cancelLoading() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
    /**
     * Any unfinished load is cancelled before the new one starts, so only the latest query for
     * bucketId reaches the adapter.
     */
    public final void loadVideos(String bucketId) {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new VideoLoadTask();
        loadTask.execute(bucketId);
    }




    /**
     * Builds one VideoItem per cursor row from its id, title, duration, DATA file path and date
     * added. The content URI built from the id is also passed in. A null cursor gives an empty
     * list, and a failure midway returns the items built so far. The cursor is closed in both of
     * these cases.
     */
    public static ArrayList<VideoItem> queryVideos(VideoDetailFragment frag, Cursor cursor) {
        ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
        if (cursor != null) {
            try {

                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        String date_added = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));

                        // DURATION is read as millisecond text. A null or unparsable value becomes
                        // an empty string, and "65000" becomes 01:05.
                        if (duration!=null){
                            try {
                                duration = VideoPathResolver.formatDuration(Integer.parseInt(duration)) ;
                            } catch (Exception e){
                                duration = "";
                                e.printStackTrace();
                            }
                        } else {
                            duration = "";
                        }
                        String videoPath = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id).toString() ;
                        videoItems.add(new VideoItem(id, title, duration, videoPath , data, date_added));
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (cursor!=null) {
            cursor.close();
        }

        return videoItems;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState!=null) {
            // This records whether the selection mode was open, so onViewCreated can reopen it
            // from this key.
            outState.putBoolean("actnmd",actionMode!=null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The automatic load is skipped once a delivered result has set registered. The retained
        // adapter then keeps showing its list when the view is recreated.
        if (!registered) {
            loadVideos(bucketName);
        }
        if (savedInstanceState != null) {
            boolean isActnm = savedInstanceState.getBoolean("actnmd", false);
            // This reopens the contextual mode with the same callback if it was open when state
            // was saved.
            if (isActnm) {
                actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionCallback);
                MediaUtils.tintActionBar(getLifecycleActivity());
            }
        }
    }



    /**
     * Sort choices store their column and menu id through VideoPlaybackHelper.saveDetails, then
     * reload the list. action_asc flips the ascending flag in "vidsortv2" directly. action_date
     * and action_defaulto both sort by DATE_ADDED. Only action_asc returns true, and the column
     * items fall through to return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context = getLifecycleActivity();
        switch (item.getItemId()) {
            case R.id.action_asc:
                try {
                    boolean isAsc = VideoPlaybackHelper.isDetailsAscending(context);
                    // commit writes before it returns, so the flipped flag is stored before
                    // loadVideos starts the new query.
                    context.getSharedPreferences("vidsortv2", Context.MODE_PRIVATE).edit().putBoolean("key_viddetailsasc", !isAsc).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadVideos(bucketName);
                return true;
            case R.id.action_title:
                VideoPlaybackHelper.saveDetails(context, MediaStore.Video.Media.TITLE, item.getItemId());
                loadVideos(bucketName);
                break;
            case R.id.action_date:
            case R.id.action_defaulto:
                VideoPlaybackHelper.saveDetails(context, MediaStore.Video.Media.DATE_ADDED, item.getItemId());
                loadVideos(bucketName);
                break;
            case R.id.action_path:
                VideoPlaybackHelper.saveDetails(context, MediaStore.Video.Media.DATA, item.getItemId());
                loadVideos(bucketName);
                break;
            default:
                break;
        }
        return false;

    }

    /**
     * Checks the ascending item and the stored sort item, whose menu id is read from
     * key_viddetailsmid with action_defaulto as the default. If findItem finds no item, the outer
     * catch prints the failure and the checks stop there.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            boolean isAsc = VideoPlaybackHelper.isDetailsAscending(getContext());
            MenuItem menuItem = menu.findItem(R.id.action_asc);
            menuItem.setChecked(isAsc);

            int sortBy = R.id.action_defaulto;
            Context context = getLifecycleActivity();
            try {
                sortBy = context.getSharedPreferences("vidsortv2", Context.MODE_PRIVATE).getInt("key_viddetailsmid", R.id.action_defaulto);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MenuItem menuItem2 = menu.findItem(sortBy);
            menuItem2.setChecked(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The pending load is cancelled both here and in onDestroy. Its onPostExecute reads the
        // fragment's activity and RecyclerView.
        cancelLoading();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        cancelLoading();
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread. A "filedel" event reloads the bucket only when
     * MediaUtils.isTaskFinished(loadTask) holds, and otherwise the event is dropped. Other strings
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event != null) {
            if (!MediaUtils.isTaskFinished(loadTask)) {
                return;
            }
            switch (event) {
                case "filedel":
                    loadVideos(bucketName);
                    break;
            }
        }
    }





    /**
     * Flips one position in the adapter's selection, redraws that row and retitles the action mode
     * with the selection count. actionMode must be set before the call. Example: with positions 1
     * and 4 selected, toggling 4 leaves only 1, and the title reads 1 followed by the selected
     * string.
     */
    public static void toggleSelection(VideoDetailFragment fragment, int position) {
        boolean off=false;
        VideoAdapter adapter = fragment.videoAdapter;
        if(adapter==null) return;
        if (adapter.selectedItems.get(position, false)) {
            adapter.selectedItems.delete(position);
            off = true;
        }
        else {
            adapter.selectedItems.put(position, true);
        }
        adapter.notifyItemChanged(position);
        if (off && fragment.selectAll) {
            fragment.selectAll = false;
            // invalidate makes the mode run onPrepareActionMode again, which redraws the checkbox
            // from the now false selectAll.
            fragment.actionMode.invalidate();
        }
        fragment.actionMode.setTitle(fragment.videoAdapter.selectedItems != null ? (fragment.videoAdapter.selectedItems.size()+" "+ fragment.getString(R.string.selected)) : "0 "+ fragment.getString(R.string.selected));
    }

    /**
     * Runs the bucket query off the main thread, and swaps the result into the adapter on the main
     * thread.
     */
    public class VideoLoadTask extends AsyncTask<String,Void,ArrayList<VideoItem>> {

        @Override
        protected ArrayList<VideoItem> doInBackground(String... params) {
            ArrayList<VideoItem> videoItems = null;
            if (isCancelled()) {
                return videoItems;
            }
            String bucketId = params[0];
            Context context = getContext();
            try {
                // The column comes from key_viddetails, with DATE_ADDED under NOCASE collation as
                // the default. " DESC" is appended unless the order is ascending. If reading the
                // preferences throws, sortOrder stays null and is passed on as null.
                String sortOrder = null;
                try {
                    SharedPreferences  sp = context.getSharedPreferences("vidsortv2", Context.MODE_PRIVATE);
                    boolean isAsc = VideoPlaybackHelper.isDetailsAscending(context);
                    String ordering = isAsc ? "" : " DESC";
                    sortOrder = sp.getString("key_viddetails", MediaStore.Video.Media.DATE_ADDED + " COLLATE NOCASE ")
                            + ordering;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String where = MediaStore.Video.Media.BUCKET_ID + " = " + bucketId;
                // Any failure leaves videoItems null, which onPostExecute treats as nothing to
                // deliver.
                videoItems = queryVideos(VideoDetailFragment.this, MusicUtils.queryMedia(getContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, where, null, sortOrder));
            } catch (Exception e) {
                e.printStackTrace();
            }


            return videoItems;
        }
        @Override
        protected void onPostExecute(ArrayList<VideoItem> o) {
            super.onPostExecute(o);
            // The result is dropped when the task was cancelled or the activity is finishing.
            if(!isCancelled() && !getLifecycleActivity().isFinishing()) {
                if (o != null) {


                    ArrayList<VideoItem> videoItems = o;
                    VideoDetailFragment frag = VideoDetailFragment.this;
                    int position = defaultIndex;


                    // A result arriving while RecyclerView computes layout leaves the adapter
                    // unchanged. registered is still set below. A new list clears the selection
                    // because positions no longer match.
                    if(videoItems != null && frag.recyclerView != null && !frag.recyclerView.isComputingLayout()){
                        VideoAdapter adapter = frag.videoAdapter;
                        if(adapter != null) {
                            try {
                                adapter.videos = videoItems;
                                adapter.selectedItems.clear();
                                adapter.notifyDataSetChanged();
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    registered = true;
                }

            }
        }
    }








}
