/*
 * Shows the playback queue in a drag-sortable list and lets the user play, reorder, sort, shuffle,
 * clear or save it, or run actions on several selected rows. QueryTask builds a QueueCursor off
 * the main thread and swaps it into the adapter. Loads start on first view creation and again when
 * certain event-bus strings arrive. A contextual action mode shares the adapter's selection map
 * with toggleSelection and the select-all checkbox, and the map is cleared when the mode ends. A
 * drop asks the service to move the item, then rebuilds the cursor at once on the main thread.
 */
package app.albums.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.drag.DragSortListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.ui.adapter.QueueCursorAdapter;
import app.cursor.QueueCursor;
import app.drag.DragTouchListener;
import app.playlist.PlaylistUtils;

/**
 * Queue contenu fragment
 */
public class QueueFragment extends EventFragment
{

    public static final int NO_VALUE = 0;
 
    /**
     * Created once in onCreate and kept across configuration changes because the instance is
     * retained; its selection map holds the positions chosen in action mode.
     */
    public QueueCursorAdapter adapter;
 
    /**
     * The most recent load; reload cancels it if unfinished before starting another, and
     * onMessageEvent ignores events until it has finished.
     */
    public QueryTask loadTask;
    
    public DragSortListView listView;
    /**
     * Columns requested from every QueueCursor this fragment builds, on both the background path
     * and the synchronous path.
     */
    public final String[] projection = new String[]{
            BaseColumns._ID, AudioColumns.TITLE, AudioColumns.ARTIST,
            AudioColumns.ALBUM_ID, AudioColumns.DURATION
    };
    
    /**
     * Makes only the first successful load scroll the list to the service's current queue
     * position, so later reloads keep the user's scroll.
     */
    public boolean firstLoad = true;
    /**
     * Non-null while the contextual mode is showing; while set, item clicks toggle selection
     * instead of playing.
     */
    public ActionMode actionMode;
    
    /**
     * Mirrors the select-all checkbox and is reset when any selected row is deselected.
     */
    public boolean allSelected = false;
    
    /**
     * @see androidx.fragment.app.Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the adapter, load task and flags alive across recreation,
        // so the null check below builds the adapter only once.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        getArguments();
        
        if (adapter == null) {
            // Starts with no cursor; QueryTask or reloadQueue supplies one later through
            // changeCursor.
            adapter = new QueueCursorAdapter(getContext(), null,
                    new String[]{}, new int[]{});
            // Copies the app-wide highlight colour into the adapter.
            if (adapter.highlightColor != MyApplication.HIGHLIGHT_COLOR) {
				adapter.highlightColor = MyApplication.HIGHLIGHT_COLOR;
			}
            
        }
    }


    /**
     * @see androidx.fragment.app.Fragment#onCreateOptionsMenu(Menu, MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sak_queue, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * @see androidx.fragment.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_drapdrp, container, false);
        
        listView = v.findViewById(android.R.id.list);
        
        if (adapter != null) {
			listView.setAdapter(adapter);
		}
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // In action mode a tap only changes the selection and never starts playback.
                    if (actionMode != null) {
                        toggleSelection(QueueFragment.this, position);
                    }
                    else {
                        Cursor mCursor = adapter.getCursor();
                        // An empty queue has no row to play, so the tap is ignored; otherwise
                        // playback starts at the tapped position of the adapter's cursor.
                        if (mCursor.getCount() == 0) {
							return;
						}
                        MusicUtils.playCursor(getContext(), mCursor, position);
                    }                    
                    
                }
            }
        });
        
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press while the mode is already active is left unconsumed.
                if (actionMode != null) {
					return false;
				}
                // Starts the contextual mode with actionCallback, then selects the pressed row,
                // which also sets the mode title.
                actionMode = ((AppCompatActivity)getLifecycleActivity()).startSupportActionMode(actionCallback);
                if (adapter != null) {
                    toggleSelection(QueueFragment.this, position);
                }
                MediaUtils.tintActionBar(getLifecycleActivity());
                return true;
            }
        });
        
        
        
        listView.dropListener = new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
            	// A drop back onto the same position changes nothing, so no service call or reload
            	// happens.
            	if (from != to)
                if (adapter != null) {
                    QueueCursor cur = (QueueCursor) adapter.getCursor();
                    // move the item in the playback queue, then refresh the cursor's copy of it
                    try {
                        // The service reorders first, then the cursor's queue array is refetched
                        // from it, and onMove is called with -1 and the current position. A
                        // RemoteException is ignored, and the list is refreshed below either way.
                        cur.service.moveQueueItem(from, to);
                        cur.queue = cur.service.getQueue();
                        cur.onMove(-1, cur.currentPosition);
                    } catch (RemoteException ignored) {
                    }
                    adapter.notifyDataSetChanged();
                    listView.invalidateViews();
                    // Builds a new cursor synchronously and swaps it in, so the rows reflect the
                    // service's new order.
                    reloadQueue();
                }
            }
        };

        // Does nothing; removal by gesture is also switched off on the touch controller below.
        listView.removeListener = new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
            }
        };

            // Drags start from the row view with id icon; sorting is on and removal is off.
            DragTouchListener mTouchController = new DragTouchListener(listView, 0, 0, 1, 0, 0);
            mTouchController.dragHandleId = R.id.icon;
            mTouchController.removeEnabled = false;
            mTouchController.sortEnabled = true;
            mTouchController.dragInitMode = 1;
            listView.dragController = mTouchController;
            listView.setOnTouchListener(mTouchController);
        
		listView.dragEnabled = true;
		listView.setDivider(null);

        // The root view must be focusable and focused for the key listener below to receive key
        // events.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

       
        
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes a back-key press while the contextual mode is active; every other key,
                // or back outside the mode, is passed on.
                if( keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && actionMode != null)
                {
                	return true;
                }
                return false;
            }
        });
        return v;
    }


    
    /**
     * @see androidx.fragment.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // Cancels any pending load before the view goes away.
        cancelLoad();
        super.onDestroyView();
    }

    
    /**
     * Cancels a load that has not finished, then starts a fresh QueryTask; its result is delivered
     * in onPostExecute.
     */
    public final void reload() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        
        loadTask = new QueryTask();
        loadTask.execute();
    }


    /**
     * The synchronous counterpart of reload, used after a drag so the new order shows at once; a
     * null cursor leaves the adapter unchanged.
     */
    private void reloadQueue() {
        QueueCursor cursor = createCursor();
        if (cursor != null && adapter != null) {
            adapter.changeCursor(cursor);
        }
    }

    /**
     * Called from both the background task and the main thread. Any exception, such as a failing
     * service, is printed and null is returned, which every caller checks.
     */
    public final QueueCursor createCursor() {
    	try {
            return new QueueCursor(getContext(), MusicUtils.service, projection);
    	} catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        	// Each sort case stores its sort expression and the menu id under key 97, reads the
        	// stored expression back, and falls back to the same literal if it reads null. The
        	// queue is then reordered through MusicUtils.sortQueue.
        	case R.id.action_clear_playlist:
                clearQueue();
                return true;
            case R.id.action_artist:
            	MusicUtils.saveSortOrder(getContext(), 97, "artist COLLATE NOCASE " ,item.getItemId());
            	String so = MusicUtils.getSortOrder(getContext(), 97);
            	if (so == null){
            		so = "artist COLLATE NOCASE ";
            	}
            	MusicUtils.sortQueue(getContext(), so);
                return true;
            case R.id.action_album:
            	MusicUtils.saveSortOrder(getContext(), 97, "album COLLATE NOCASE " ,item.getItemId());
            	so = MusicUtils.getSortOrder(getContext(), 97);
            	if (so == null){
            		so = "album COLLATE NOCASE ";
            	}
            	MusicUtils.sortQueue(getContext(), so);
                return true;
            case R.id.action_title:
            	MusicUtils.saveSortOrder(getContext(), 97, "title COLLATE NOCASE " ,item.getItemId());
            	so = MusicUtils.getSortOrder(getContext(), 97);
            	if (so == null){
            		so = "title COLLATE NOCASE ";
            	}
            	MusicUtils.sortQueue(getContext(), so);
                return true;
            case R.id.action_date:
            	MusicUtils.saveSortOrder(getContext(), 97, "date_added" ,item.getItemId());
            	so = MusicUtils.getSortOrder(getContext(), 97);
            	if (so == null){
            		so = "date_added";
            	}
            	MusicUtils.sortQueue(getContext(), so);
                return true;
            case R.id.action_duration:
            	MusicUtils.saveSortOrder(getContext(), 97, "duration" ,item.getItemId());
            	so = MusicUtils.getSortOrder(getContext(), 97);
            	if (so == null){
            		so = "duration";
            	}
            	MusicUtils.sortQueue(getContext(), so);
                return true;
            case R.id.action_asc:
            	// Only flips the stored direction for key 97; the queue is not re-sorted here.
            	MusicUtils.toggleSortOrder(getLifecycleActivity(), 97);              
                return true;
            case R.id.action_shuffle:
                Context context = getContext();
                try {
                    // Replays the service's current queue with position -1; if the service is
                    // null, the resulting exception is printed and the item still counts as
                    // handled.
                    MusicUtils.playQueue(context, MusicUtils.service.getQueue(), -1, true, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_save_playlist:
                // Saves the song ids read from the adapter's current cursor as a playlist.
                PlaylistUtils.saveAsPlaylist(getContext(), MusicUtils.getSongIds(adapter.getCursor()));
                return true;
        }
        // Items not listed above return false so other handlers can take them.
        return false;
    }

    
    @Override
    public void onPrepareOptionsMenu(Menu menu) 
    {
    	super.onPrepareOptionsMenu(menu);
    	try {
    		// Checks the ascending item according to the stored direction for key 97; an
    		// exception, such as a missing item, is printed and the menu is left as is.
    		MenuItem mi = menu.findItem(R.id.action_asc);
			mi.setChecked(MusicUtils.isSortAscending(getContext(), 97));

    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    
    /**
     * @see androidx.fragment.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {

        cancelLoad();
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (outState != null) {
			// Records whether the contextual mode was open under "actnmd"; onViewCreated reads it
			// to reopen the mode.
			outState.putBoolean("actnmd", actionMode != null);
		}
    	
        super.onSaveInstanceState(outState);
    }

    
    
    /**
     * The field is cleared only when a running task is cancelled; a finished task stays
     * referenced.
     */
    public final void cancelLoad() {
    	if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
    		loadTask.cancel(true);
        	loadTask = null;
    	}
    }

    /**
     * A raw AsyncTask whose background step returns the cursor built by createCursor, or null on
     * failure.
     */
    public class QueryTask extends AsyncTask {
        
        @Override
        public void onPreExecute() {
        	super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object... params) {
            // A task cancelled before it runs skips building the cursor entirely.
            if (isCancelled()) return null;
            return createCursor();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);

            // A cancelled task or failed build leaves the adapter showing its previous cursor.
            if (isCancelled() || result == null) return;

            // Stops if the hosting activity is finishing, so the adapter and list are not touched
            // during teardown.
            if (getLifecycleActivity().isFinishing()) {
				return;
			}
            
            if (adapter != null)
            {
                adapter.changeCursor((Cursor) result);

                if (firstLoad)
                {
                    try
                    {
                            // Defaults to 0 when there is no service or the call fails, so the
                            // list then starts at the top.
                            int queuePos = 0;
                            if (MusicUtils.service != null) {
								try {
                                    queuePos = MusicUtils.service.getQueuePosition();
                                } catch (Exception ignored) {
                                }
							}
                            listView.setSelection(queuePos);
                    	
                    	// Cleared only after setSelection succeeds; if an exception is thrown, the
                    	// flag stays set and the next load tries again.
                    	firstLoad = false;	
                    	
                    }catch (Exception e) {
						e.printStackTrace();
					}
                    
                }
            }
        }
    }
    
    
    public void clearQueue(){
        try{
            // Asks the service to remove tracks over the range 0 to Integer.MAX_VALUE; any
            // failure, including a null service, is ignored.
            MusicUtils.service.removeTracks(0, Integer.MAX_VALUE);
        }
        catch (Exception ignored){
        }
    }
    
    
    /**
     * Runs on the main thread, so it can touch the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
    	if (msg == null) {
    		return;
    	}
        // Events that arrive while a load is still running are dropped rather than queued.
        if (MediaUtils.isTaskFinished(loadTask)){
            // File deletions and queue changes need a new cursor; metadata and play-state changes
            // only redraw the existing rows.
            if (msg.equals("filedel") || msg.equals("com.android.music.queuechanged")) {
                reload();
            }
            else if (msg.equals("com.android.music.metachanged_aby") || msg.equals("com.android.music.playstatechanged_aby")){
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
            }
        }
    }
    
    

	/**
	 * Static helper that takes the fragment explicitly and needs actionMode to be non-null, since
	 * it sets the title on it. Example: with rows {2,5} selected, toggling 5 deletes it, so d is
	 * true; if allSelected was set, it is cleared and the mode invalidated so the checkbox
	 * unticks, and the title becomes "1 " followed by the selected string.
	 */
	public static void toggleSelection(QueueFragment qf, int pos) {
        if (qf.adapter != null)
        {
        	boolean d = qf.adapter.selection.get(pos, false);

            if (d) {
                qf.adapter.selection.delete(pos);
            }
            else {
				qf.adapter.selection.put(pos, true);
			}

            qf.adapter.notifyDataSetChanged();
            if (d && qf.allSelected) {
				qf.allSelected = false;
				qf.actionMode.invalidate();
			}
            
            qf.actionMode.setTitle((qf.adapter.selection != null ? qf.adapter.selection.size() : 0) + " " +qf.getString(R.string.selected));
        }
	}
	
	
	
	/**
	 * Drives the contextual mode; finishing the mode runs onDestroyActionMode, which empties the
	 * selection.
	 */
	public final ActionMode.Callback actionCallback = new ActionMode.Callback(){

		public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {	

			long[] tracksAll = null;
			if (menuItem.getItemId() == R.id.action_remove){
			// Removes the selected ids from the service queue, ignoring failures, and then closes
			// the mode at once.
			tracksAll = adapter.getSelectedIds();
			try
		        {
		            if (MusicUtils.service != null) {
		                MusicUtils.service.removeTracksById(tracksAll);
		            }
		        }
		        catch (Exception ignored)
		        {
		        }
			if (actionMode != null) {
                actionMode.finish();
            }
			
			return true;
			}
			
			// Add-to-playlist, delete and send go through MusicUtils.handleAction, and the mode
			// closes only when its callback reports a result.
			if (menuItem.getItemId() == R.id.action_addtoplaylist
					|| menuItem.getItemId() == R.id.action_delete
					|| menuItem.getItemId() == R.id.action_send) {
			final MusicUtils.ActionCallback actionCallback = new MusicUtils.ActionCallback() {

				@Override
		         public void onResult(int result) {
		            if (actionMode != null)
		            {
		                actionMode.finish();
		            }
		         }
			};

			MusicUtils.handleAction(getContext(), adapter.getSelectedIds(), menuItem.getItemId(), false, actionCallback);
			}
			// Every click is reported as handled, even for items that match no branch.
			return true;
		}

		public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
			MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.menu_actmod_frag_queue, menu);
            return true;
		}

		public void onDestroyActionMode(ActionMode arg0) {
			// Clearing the field returns list taps to playback; clearing the selection removes the
			// highlighted rows.
			actionMode = null;
            if (adapter != null)
            {
                adapter.selection.clear();
                adapter.notifyDataSetChanged();
            }

		}

		
		
		// Rebinds the select-all checkbox each time the mode is invalidated; the listener is
		// removed before setChecked so syncing it to allSelected does not rerun the selection
		// logic.
		public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
	        try {

				MenuItem mi = menu.findItem(R.id.action_selectall);
				
				CheckBox errMsg = (CheckBox) mi.getActionView();
					errMsg.setOnCheckedChangeListener(null);//don't trigger the listener below, as this change is not from user interaction
					errMsg.setChecked(allSelected);
					errMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					    	allSelected = isChecked;
					    	
					    	if (adapter != null)
					        {
					            // The map is always rebuilt from empty, so unchecking leaves
					            // nothing selected and checking selects every position from 0 to
					            // getCount() - 1.
					            adapter.selection.clear();

					            if (allSelected) {
					            	int itemCount = adapter.getCount();
					            	
					            	for (int i = 0; i < itemCount; i++) {
										adapter.selection.put(i, true);
									}
					            	
					            }
					            adapter.notifyDataSetChanged();
					            QueueFragment.this.actionMode.setTitle((adapter.selection != null ? adapter.selection.size() : 0) + " " +QueueFragment.this.getString(R.string.selected));
					        }
					    }
					});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Returning false reports that the menu itself was not changed here.
			return false;
		}

	};
	
	
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh creation starts a load; when a saved state exists, no load starts here and the
        // retained adapter keeps its cursor until an event triggers a reload.
        if (savedInstanceState == null) {
            reload();
        }
        if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
			// Reopens the contextual mode if it was open when the state was saved, and re-tints
			// the action bar as a long press does.
			actionMode = ((AppCompatActivity)getLifecycleActivity()).startSupportActionMode(actionCallback);
			MediaUtils.tintActionBar(getLifecycleActivity());
		}
    }

}
