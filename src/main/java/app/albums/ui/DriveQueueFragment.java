/*
 * Shows the current playback queue in a drag-sortable list on a fragment that is retained across
 * configuration changes. A background task builds a QueueCursor from MusicUtils.service with
 * songProjection and passes it to the adapter, scrolling to the playing position after the first
 * load. Tapping a row plays the adapter's cursor from that row. Dropping a dragged row moves it
 * through the current cursor, then swaps in a newly built QueueCursor. Bus events reload the queue
 * on a deletion or queue change and redraw it on a metadata or play-state change, but only when no
 * load is running.
 */
package app.albums.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import app.cursor.QueueCursor;
import app.drag.DragTouchListener;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.ui.adapter.QueueAdapter;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.drag.DragSortListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DriveQueueFragment extends EventFragment {
    public static final int NO_SELECTION = 0;
    public DragSortListView listView;
    public QueueAdapter adapter;
    /**
     * Stays true until a scroll succeeds, so later reloads keep the user's scroll position.
     */
    public boolean scrollToSelection = true;

    /**
     * Used both by the load task and by the cursor rebuilt after a drop.
     */
    public final String songProjection[] = new String[]{
            BaseColumns._ID,
            AudioColumns.TITLE,
            AudioColumns.ARTIST,
            AudioColumns.ALBUM_ID,
            AudioColumns.DURATION};

    public SongLoadTask songLoadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        getArguments();
        // The adapter starts without a cursor. The load task supplies one through changeCursor.
        if (adapter == null) {
            adapter = new QueueAdapter(getContext(), null, new String[]{}, new int[]{});
            adapter.tintColor = MyApplication.getTintColor();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_drapdrp_vandi, container, false);
        listView = v.findViewById(android.R.id.list);
        if (adapter != null) listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (DriveQueueFragment.this.adapter != null) {
                    Cursor cursor = DriveQueueFragment.this.adapter.getCursor();
                    // An empty queue cursor means nothing to play, so the tap is ignored.
                    if (cursor.getCount() == 0) return; // empty list
                    MusicUtils.playCursor(getContext(), cursor, position);
                }

            }
        });
        listView.dropListener = new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Dropping a row back on its own position changes nothing and is skipped.
                if (from != to && adapter != null) {
                    final QueueCursor c = (QueueCursor) adapter.getCursor();
                    c.moveItem(from, to);
                    adapter.notifyDataSetChanged();
                    listView.invalidateViews();
                    // This cursor is built on the main thread, unlike the one in SongLoadTask, and
                    // replaces the moved cursor.
                    final QueueCursor newcursor = new QueueCursor(getContext()
                            , MusicUtils.service
                            , songProjection);
                    if (adapter != null) {
                        adapter.changeCursor(newcursor);
                    }

                }
            }
        };
        listView.removeListener = new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
            }
        };
        DragTouchListener touchListener = new DragTouchListener(
                listView, 0, 0, 1, 0, 0);
        // Rows are dragged by their icon view. The same listener is set both as the list's drag
        // controller and as its touch listener.
        touchListener.setDragHandleId(R.id.icon);
        touchListener.setEnabled(false);
        touchListener.setSortEnabled(true);
        touchListener.setDragStartMode(1);
        listView.setTouchListener(touchListener);
        listView.setOnTouchListener(touchListener);
        listView.setDragEnabled(true);
        listView.setDivider(null);
        return v;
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

    public final void cancelLoad() {
        if (songLoadTask != null && songLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            songLoadTask.cancel(true);
            songLoadTask = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event == null) return;
        // Events that arrive while a load is running are dropped.
        if (!MediaUtils.isTaskFinished(songLoadTask)) {
            return;
        }
        if (event.equals("filedel") || event.equals("com.android.music.queuechanged")) {
            loadSongs();
        } else if (event.equals("com.android.music.metachanged_aby")
                || event.equals("com.android.music.playstatechanged_aby")) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Every new view triggers a reload, so the retained adapter gets a fresh queue.
        loadSongs();
    }

    public final void loadSongs() {
        if (songLoadTask != null && songLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // A cancelled task returns early in onPostExecute, so its cursor is never applied.
            songLoadTask.cancel(true);
        }
        songLoadTask = new SongLoadTask();
        songLoadTask.execute();
    }


    public class SongLoadTask extends AsyncTask<Object, Void, Object> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object... params) {
            // The queue cursor is built off the main thread.
            QueueCursor cursor = new QueueCursor(getContext(), MusicUtils.service
                    , songProjection);
            return cursor;
        }


        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);

            Cursor c = (Cursor) result;
            if (isCancelled()) {
                return;
            }
            if (c != null) {
                // Results that arrive while the activity is finishing are discarded.
                if (getLifecycleActivity().isFinishing()) {
                    return;
                }
                if (DriveQueueFragment.this.adapter != null) {
                    DriveQueueFragment.this.adapter.changeCursor(c);
                    if (scrollToSelection) {
                        try {
                            // Scroll to currently playing song by default
                            int pos = MusicUtils.service != null ? MusicUtils.getQueuePosition() : 0;
                            DriveQueueFragment.this.listView.setSelection(pos);
                            scrollToSelection = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
