/*
 * Dialog listing the songs of the current artist or album, picked by the static sortMode, with a
 * popup of per-song actions. onCreate builds a retained SongAdapter with no cursor, onCreateView
 * wires the list and its row taps, and onActivityCreated starts LoadTracksTask, which fetches a
 * cursor in the background and swaps it into the adapter while keeping the scroll position. A row
 * tap plays the whole list from that row, while onItemClick opens an eleven-entry action menu for
 * one song. The load task is cancelled when the view or fragment is destroyed.
 */
package app.playback.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.ui.BaseDialogFragment;
import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import app.ui.adapter.SongAdapter;

import audio.ItemClickSupport;
import audio.PopupMenuHelper;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;

import org.greenrobot.eventbus.ThreadMode;

public class TrackMenuDialogFragment extends BaseDialogFragment implements SongAdapter.OnSongClickListener {

    /**
     * Static, so it is shared by every instance and must be set before the load runs: 100 loads by
     * the current artist id, 101 by the current album id, and any other value passes -1.
     */
    public static int sortMode;
    public SongAdapter adapter;
    public LinearLayoutManager layoutManager;
    public TextView warnText;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public LoadTracksTask loadTask;

    @Override
    public void onItemClick(View view, int position) {

        // Entry order is the item index the popup listener switches on, so inserting or moving an
        // entry changes which action each item runs.
        String[] menu = {getResources().getString(R.string.play),
                getResources().getString(R.string.playnext),
                getResources().getString(R.string.addtoqueue),
                getResources().getString(R.string.addtoqueueall),
                getResources().getString(R.string.addtoplaylist),
                getResources().getString(R.string.send),
                getResources().getString(R.string.delete),
                getResources().getString(R.string.cut),
                getResources().getString(R.string.setasringtone),
                getResources().getString(R.string.details),
                getResources().getString(R.string.search_hint),};

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        SongAdapter adapter1 = (SongAdapter) adapter;

        final Cursor cursor = adapter1.cursor;

        // No cursor yet or an empty result means there is no song to act on, so no menu appears.
        if (cursor == null) {
            return;
        }

        if (cursor.getCount() < 1) {
            return;
        }

        try {
            cursor.moveToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String song_name = cursor.getString(cursor.getColumnIndex("title"));

        // Captured as a final local so every menu action targets the tapped song even if the
        // shared cursor is moved before an entry is picked.
        final long trackId = cursor.getLong(cursor.getColumnIndex("_id"));

        PopupMenuHelper popupMenuHelper = new PopupMenuHelper(getLifecycleActivity(), view.findViewById(R.id.img_menu), menu);
        popupMenuHelper.listener = (menuView, item) -> {
            switch (item) {
                // Play
                case 0: {
                    // A new Handler posts to the current thread's looper, so playAll runs after
                    // this callback returns.
                    Handler mHandler = new Handler();
                    mHandler.post(() -> MusicUtils.playAll(getLifecycleActivity(), new long[]{trackId}, 0));
                    break;
                }

                // Play Next
                case 1: {
                    MusicUtils.enqueue(getLifecycleActivity(), new long[]{trackId}, 2);
                    break;
                }

                // Add to Queue
                case 2: {
                    MusicUtils.enqueue(getLifecycleActivity(), new long[]{trackId}, 3);
                    break;
                }

                // Add All to Queue
                case 3: {
                    Handler mHandler = new Handler();
                    // Unlike the other entries, this one reads every id from the cursor when the
                    // posted runnable runs, not just the tapped song.
                    mHandler.post(() -> MusicUtils.enqueue(getLifecycleActivity(), MusicUtils.getIdsFromCursor(cursor), 3));
                    break;
                }

                // Add to Playlist
                case 4: {
                    PlaylistUtils.addToPlaylist(getLifecycleActivity(), new long[]{trackId});
                    break;
                }

                // Share
                case 5: {
                    MusicUtils.shareSongs(getLifecycleActivity(), new long[]{trackId}, false);
                    break;
                }

                // Delete
                case 6: {
                    MusicUtils.deleteSongs(getLifecycleActivity(), new long[]{trackId});
                    break;
                }

                // Cut
                case 7: {
                    MusicUtils.openAudioEditor(getLifecycleActivity(), trackId);
                    break;
                }

                // Set As Ringtone
                case 8: {
                    MusicUtils.setAsRingtone(getLifecycleActivity(), trackId);
                    break;
                }

                // Details
                case 9: {
                    MusicUtils.showSongInfoDialog(getLifecycleActivity(), trackId, false);
                    break;
                }

                // Seeks online for song
                case 10: {
                    MusicUtils.searchSong(getLifecycleActivity(), trackId, 103);
                    break;
                }

                default:
                    break;
            }
        };

        popupMenuHelper.show();
    }

    public final void cancelLoadTask() {
        // Only a task still pending or running is cancelled and cleared; a finished task stays in
        // the field.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("");

        // A task left from an earlier view is cancelled, so AsyncTask delivers its result to
        // onCancelled instead of onPostExecute and only the new task's cursor is swapped in.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }

        loadTask = new LoadTracksTask();
        loadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this object, its adapter and task across configuration changes; only the views are
        // rebuilt in onCreateView.
        setRetainInstance(true);

        adapter = new SongAdapter(getLifecycleActivity(), null, null);
        adapter.listener = this;

        adapter.setHighlightColor(MyApplication.themeColor);

        adapter.updateCurrentSong();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_moreartialbm, parent, false);

        warnText = view.findViewById(R.id.txt_warn);

        TextView txtCancel = view.findViewById(R.id.txt_cancel);
        txtCancel.setOnClickListener(view1 -> dismiss());

        recyclerView = view.findViewById(R.id.rv);
        progressBar = view.findViewById(R.id.progressBar2);

        layoutManager = new LinearLayoutManager(getLifecycleActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        ItemClickSupport itemClickSupport = ItemClickSupport.get(recyclerView);
        // A row tap plays every id in the cursor starting at the tapped position; nothing happens
        // if no cursor has loaded yet.
        itemClickSupport.clickListener = (recyclerView1, position, v1) -> {

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            SongAdapter adapter1 = (SongAdapter) adapter;

            final Cursor cursor = adapter1.cursor;

            if (cursor != null) {
                Handler mHandler = new Handler();
                mHandler.post(() -> MusicUtils.playAll(getLifecycleActivity(), MusicUtils.getIdsFromCursor(cursor), position));
            }
        };

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancelled here and in onDestroyView; with a retained instance onDestroyView runs on each
        // rotation, so the load stops there and onActivityCreated starts a fresh one.
        cancelLoadTask();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancelLoadTask();
        super.onDestroyView();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String e) {
        // Only this exact string triggers the highlight refresh and full rebind; other events are
        // ignored.
        if (e != null && e.equals("com.android.music.metachanged_aby")) {
            if (adapter != null) {
                adapter.updateCurrentSong();
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class LoadTracksTask extends AsyncTask<Object, Object, Object> {

        @Override
        public Object doInBackground(Object... params) {
            // Stays -1 unless sortMode is 100 or 101; it goes to getCategorySongsCursor as a
            // string along with sortMode.
            long id = -1;

            switch (sortMode) {
                case 100: {
                    id = MusicUtils.getCurrentArtistId();
                    break;
                }

                case 101: {
                    id = MusicUtils.getCurrentAlbumId();
                    break;
                }

                default:
                    break;
            }

            return MusicUtils.getCategorySongsCursor(getLifecycleActivity(), String.valueOf(id), sortMode);
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Hidden before the result check so the spinner stops on both failure and success.
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // A null cursor shows the warning text and leaves the adapter's previous cursor in
            // place.
            if (isCancelled() || o == null) {
                warnText.setVisibility(View.VISIBLE);
                return;
            }

            warnText.setVisibility(View.GONE);
            int index = -1;
            int top = -1;

            try {
                // Saves the first visible row and its pixel offset from the list's top padding
                // before the swap, then restores them, so a reload does not jump to the top.
                // Example: row 12 sitting 30 px above the padding gives index 12 and top -30.
                index = layoutManager.findFirstVisibleItemPosition();
                View v = recyclerView.getChildAt(0);
                // An empty list has no child view, so the offset falls back to 0.
                top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
            } catch (Exception e) {
                e.printStackTrace();
            }

            adapter.swapCursor((Cursor) o);

            // index stays -1 if reading the scroll state threw or nothing was visible, and then no
            // position is restored.
            if (index != -1) {
                layoutManager.scrollToPositionWithOffset(index, top);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground; progressBar is already set because
            // the task is started in onActivityCreated, after onCreateView.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
