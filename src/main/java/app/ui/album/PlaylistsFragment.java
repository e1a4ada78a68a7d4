/*
 * Shows the user's playlists in a reorderable RecyclerView, with four fixed smart lists above
 * them, and lets the user select several playlists to delete them or act on their songs. When the
 * view is first created, LoadAlbumsTask refreshes and queries the playlist table off the main
 * thread, then sorts the rows and prepends the fixed entries before handing the list to the
 * adapter. A tap opens a row; a long press starts an action mode whose callback turns the selected
 * adapter positions into playlist ids. Event-bus string messages trigger a reload or a recolor.
 * The instance is retained, so the adapter, loaded data and task survive configuration changes.
 */
package app.ui.album;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.mediautil.touch.DragCallback;
import app.mediautil.touch.DragStartListener;
import app.playlist.DismissClickListener;
import app.playlist.PlaylistDeleteListener;
import app.playlist.PlaylistUtils;
import app.playlist.entity.AlbumEntry;
import app.albums.ui.EventFragment;
import audio.ItemClickSupport;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;
import com.pelnotra.player.mp3player.white.db.AppDatabase;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.ThreadMode;

public class PlaylistsFragment extends EventFragment implements DragStartListener {

  /**
   * Non-null only while multi-select is active; it is set by a long press or a state restore and
   * cleared in onDestroyActionMode. Tap and back-key handling check it.
   */
  public ActionMode actionMode;
  /**
   * Built once in onCreate, so the retained fragment keeps the same adapter and its selection
   * across view recreation.
   */
  public PlaylistAdapter adapter;
  /**
   * Recreated in every onCreateView, so onStartDrag works only once a view exists.
   */
  public ItemTouchHelper touchHelper;
  /**
   * Holds the most recent load, which loadAlbums replaces and cancelLoad cancels.
   */
  public PlaylistsFragment.LoadAlbumsTask loadTask;

  @Override
  public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    touchHelper.startDrag(viewHolder);
  }

  public final ActionMode.Callback actionCallback = new ActionMode.Callback() {
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(R.menu.menu_mode_frag_alb, menu);
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      try {
        // The try/catch also covers a menu without this item, where findItem returns null.
        menu.findItem(R.id.action_selectall).setVisible(false);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // False tells the framework that the menu was not changed here.
      return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      // collect the ids of the selected playlists
      long[] ids = null;
      try {
        if (adapter.songs != null) {
          // Each selected adapter position is mapped to that row's playlist id; for example,
          // selected positions 5 and 7 give the ids of songs.get(5) and songs.get(7).
          ids = new long[adapter.selectedItems.size()];
          for (int i = 0; i < adapter.selectedItems.size(); i++) {
            int key = adapter.selectedItems.keyAt(i);
            ids[i] = adapter.songs.get(key).id;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (item.getItemId() == R.id.action_delete) {
        Context context = getContext();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.delete);
        // The names are read synchronously to build a numbered message, such as "1. Rock" and "2.
        // Jazz" on separate lines.
        String[] strings = AppDatabase.getInstance(context).playlistDao().getPlaylistNames(ids);
        StringBuilder builder = new StringBuilder();
        int i = 1;
        for (String name :
            strings) {
          builder.append(i).append(". ").append(name).append("\n");
          i++;
        }
        alert.setMessage(builder.toString());
        // Nothing is deleted until the positive button is pressed, which hands the same ids to
        // PlaylistDeleteListener.
        alert.setPositiveButton(context.getString(R.string.delete),
            new PlaylistDeleteListener(context, ids));
        alert.setNegativeButton(android.R.string.cancel, new DismissClickListener());
        alert.show();
        if (mode != null) {
          mode.finish();
        }
      } else {
        // Every other menu item acts on the combined songs of all selected playlists; handleAction
        // uses the item id to choose the action.
        final long[] songIds = PlaylistUtils.getSongIdsForPlaylists(getContext(), ids);
        MusicUtils.handleAction(getContext(), songIds, item.getItemId(), false, new MusicUtils.ActionCallback() {
          @Override
          public void onResult(int msg) {
            if (mode != null) {
              mode.finish();
            }
          }
        });
        if (mode != null) {
          mode.finish();
        }
      }
      return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // Cleared first so that taps go back to opening rows instead of toggling them.
      actionMode = null;
      if (adapter != null) {
        if (adapter.selectedItems != null) {
          for (int i = 0; i < adapter.selectedItems.size(); i++) {
            // Each selected row is redrawn before the selection is cleared; clearing first would
            // leave no positions to refresh.
            adapter.notifyItemChanged(adapter.selectedItems.keyAt(i));
          }
        }
        adapter.selectedItems.clear();
      }
    }
  };
  public boolean dataLoaded;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With the instance retained, dataLoaded stays true after rotation, and onViewCreated does not
    // reload.
    setRetainInstance(true);

    setHasOptionsMenu(true);
    adapter = new PlaylistAdapter(getLifecycleActivity(), this);
    int themeColor = MyApplication.themeColor;
    // Copies the current theme color into the adapter for highlighting selected rows.
    if (adapter.highlightColor != themeColor) {
      adapter.highlightColor = themeColor;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragm_album, container, false);

    RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv);
    rv.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
    ItemClickSupport.get(rv).clickListener = new ItemClickSupport.OnItemClickListener() {
      @Override
      public void onItemClick(RecyclerView recyclerView, int pos, View v) {
        if (adapter != null) {
          if (actionMode != null) {
            // the first four rows are the fixed smart lists and cannot be selected
            if (pos < 4) {
              return;
            }
            adapter.toggleSelection(pos);
            return;
          }

          if (getLifecycleActivity() instanceof MainActivity) {
            try {
              long id = adapter.songs.get(pos).id;
              // The negative ids -10 to -7 mark the fixed rows that onPostExecute creates; any
              // other id is a real playlist, for example id 42 calls showPlaylist(42).
              switch ((int) id) {
                case -10:
                  ((MainActivity) getLifecycleActivity()).showBucketDetail(getString(R.string.recently_added),
                      105,
                      false,
                      getString(R.string.recently_added), null);
                  break;
                case -9:
                  ((MainActivity) getLifecycleActivity()).showBucketDetail(getString(R.string.last_played),
                      95,
                      false,
                      getString(R.string.last_played), null);
                  break;
                case -8:
                  ((MainActivity) getLifecycleActivity()).showBucketDetail(getString(R.string.most_played),
                      94,
                      false,
                      getString(R.string.most_played), null);
                  break;
                case -7:
                  ((MainActivity) getLifecycleActivity()).showBucketDetail(getString(R.string.suggested),
                      93,
                      false,
                      getString(R.string.suggested), null);
                  break;
                default:
                  ((MainActivity) getLifecycleActivity()).showPlaylist(id);
                  break;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    };
    ItemClickSupport.get(rv).longClickListener = new ItemClickSupport.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(RecyclerView recyclerView, int pos, View v) {
        // Returning false for the fixed rows or an active mode leaves the long press unconsumed.
        if (pos < 4) return false;
        if (actionMode != null) {
          return false;
        }
        // The mode is started first and the pressed row selected after it, so the first selection
        // already happens in action mode.
        actionMode =
            ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionCallback);
        if (adapter != null) {
          adapter.toggleSelection(pos);
        }
        MediaUtils.tintActionBar(getLifecycleActivity());
        return true;
      }
    };
    rv.setAdapter(adapter);
    // Only vertical drags are allowed; the swipe flags are 0, so rows cannot be swiped away.
    DragCallback callback = new DragCallback(adapter) {
      @Override
      public int getMovementFlags(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
      }
    };
    touchHelper = new ItemTouchHelper(callback);
    touchHelper.attachToRecyclerView(rv);
    // The root must hold focus to receive the key events handled below.
    root.setFocusableInTouchMode(true);
    root.requestFocus();
    root.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // While action mode is active the back-key press is consumed here; otherwise it passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
          if (actionMode != null) {
            return true;
          }
        }
        return false;
      }
    });

    return root;
  }

  public final void loadAlbums() {
    // An unfinished earlier load is cancelled, so its result is dropped by the isCancelled check
    // and cannot overwrite the newer list.
    if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
      loadTask.cancel(true);
    }
    loadTask = new PlaylistsFragment.LoadAlbumsTask();
    // THREAD_POOL_EXECUTOR runs the task in parallel rather than queueing it behind other
    // AsyncTasks.
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public final void cancelLoad() {
    // Only a running task is cancelled and dropped; a finished task stays referenced.
    if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
      loadTask.cancel(true);
      loadTask = null;
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (!dataLoaded) {
      // Runs only before the first successful load, because onPostExecute sets dataLoaded.
      loadAlbums();
    }
    if (savedInstanceState != null) {
      // Restores the action mode when the "actnmd" flag written in onSaveInstanceState is true.
      if (savedInstanceState.getBoolean("actnmd", false)) {
        actionMode =
            ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionCallback);
        MediaUtils.tintActionBar(getLifecycleActivity());
      }
    }
  }

  @Override
  public void onDestroy() {
    // Also called from onDestroyView; by then loadTask is null or finished, so this call does
    // nothing.
    cancelLoad();
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    cancelLoad();
    super.onDestroyView();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(String msg) {
    if (msg == null) return;
    // Messages that arrive while MediaUtils.isTaskFinished reports the current load as unfinished
    // are dropped instead of queued.
    if (!MediaUtils.isTaskFinished(loadTask)) {
      return;
    }
    // "filedel" and "playslschnged" reload the list; "thmclr" only recolors the rows already
    // shown.
    if (msg.equals("filedel") || msg.equals("playslschnged")) {
      loadAlbums();
    } else if (msg.equals("thmclr")) {
      if (adapter != null) {
        if (adapter.highlightColor != MyApplication.themeColor) {
          adapter.highlightColor = MyApplication.themeColor;
        }
      }
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * As an inner class it reads the fragment's context and writes the fragment's adapter and
   * dataLoaded.
   */
  public class LoadAlbumsTask extends AsyncTask<Void, Void, ArrayList<AlbumEntry>> {

    @Override
    public void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    public ArrayList<AlbumEntry> doInBackground(Void... voids) {
      // The refresh runs before the query, so the counts reflect the refreshed playlists.
      PlaylistUtils.refreshPlaylists(getContext());
      return (ArrayList<AlbumEntry>) AppDatabase.getInstance(getContext()).playlistDao().getPlaylistsWithCounts();
    }

    @Override
    public void onPostExecute(ArrayList<AlbumEntry> list) {
      super.onPostExecute(list);
      // A cancelled task returns before touching the adapter.
      if (isCancelled()) {
        return;
      }
      // The list is sorted before the fixed rows are inserted, so positions 0–3 hold them whatever
      // their sortOrder is.
      Collections.sort(list, new AlbumComparator(this));
      // The ids set on these four entries are the ones the tap handler switches on.
      AlbumEntry first = new AlbumEntry(getString(R.string.recently_added), -1);
      first.id = -10L;
      list.add(0, first);//add at top

      AlbumEntry second = new AlbumEntry(getString(R.string.last_played), -1);
      second.id = -9L;
      list.add(1, second);

      AlbumEntry third = new AlbumEntry(getString(R.string.most_played), -1);
      third.id = -8L;
      list.add(2, third);

      AlbumEntry fourth = new AlbumEntry(getString(R.string.suggested), -1);
      fourth.id = -7L;
      list.add(3, fourth);
      // The whole list is replaced and redrawn, and dataLoaded is set only after this succeeds.
      adapter.songs = list;
      adapter.notifyDataSetChanged();
      dataLoaded = true;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saves only whether the mode is active; onViewCreated restarts it from this flag.
    outState.putBoolean("actnmd", actionMode != null);
    super.onSaveInstanceState(outState);
  }
}
