/*
 * Shows one playlist's songs, read from the app database by playlist id. onCreate reads the id
 * from the arguments and builds the adapter. onCreateView then attaches the list, wires an
 * ItemTouchHelper over the adapter and loads the songs. EventBus messages on the main thread
 * either reload the list or update the adapter's current track.
 */
package app.ui.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.ui.EventFragment;
import app.mediautil.touch.DragCallback;
import app.mediautil.touch.DragStartListener;
import app.playlist.entity.PlaylistEntry;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.db.AppDatabase;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The songs of one user playlist (MainActivity.showPlaylist): drag a row's handle to reorder, row
 * menu to remove and the other song actions.
 */
public class PlaylistDetailFragment extends EventFragment implements DragStartListener {
    /**
     * Stays 0 when the fragment has no arguments; it is queried as a one-element id array.
     */
    public long playlistId;
    public PlaylistDetailAdapter adapter;
    public ItemTouchHelper touchHelper;
    public TextView emptyText;

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper is only set in onCreateView, so this must not be called before the view is
        // built.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playlistId = getArguments().getLong("playlistId");
        }
        // The adapter is built here, before any view exists, and receives this fragment as its
        // drag starter.
        adapter = new PlaylistDetailAdapter(getLifecycleActivity(), this);
        adapter.highlightColor = MyApplication.themeColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragm_album, container, false);
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv);
        emptyText = (TextView) root.findViewById(R.id.txt_warn);
        rv.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        rv.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new DragCallback(adapter));
        touchHelper.attachToRecyclerView(rv);
        // Runs after emptyText is found, so the first load can show the empty message.
        loadTracks();
        return root;
    }

    /**
     * Reads the playlist's songs in their stored order into the adapter.
     */
    public void loadTracks() {
        // The query runs on the calling thread, which is the main thread here and in the event
        // handler.
        adapter.songs = (ArrayList<PlaylistEntry>) AppDatabase.getInstance(getLifecycleActivity()).playlistDao()
                .getSongsInPlaylists(new long[]{playlistId});
        adapter.notifyDataSetChanged();
        // Before onCreateView, emptyText is null, so the adapter still refreshes but no message is
        // shown.
        if (emptyText != null) {
            emptyText.setText(R.string.emptyplaylist);
            emptyText.setVisibility(adapter.songs.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
        // Messages that arrive before onCreate has built the adapter are dropped.
        if (msg == null || adapter == null) return;
        if (msg.equals("playslschnged") || msg.equals("filedel")) {
            loadTracks();
        } else if (msg.equals(MediaPlaybackService.META_CHANGED)) {
            // A track change calls updateCurrentId(true) on the loaded list instead of querying
            // the playlist again.
            adapter.updateCurrentId(true);
        }
    }
}
