/*
 * Finds audio files whose contents are byte-identical and lists them for playback and bulk
 * actions. A SongScanTask reads every MediaStore audio path and id, hashes each file with md5Of
 * while publishing percent and file name to the wave view, then pairs equal hashes, stores the
 * matching ids in songIds and hands a cursor for them to the TrackCursorAdapter. A tap plays one
 * song, and a long press opens an action mode whose selection lives in selectedPositions. The
 * select-all checkbox and toggleSelection keep selectAll in step with that list, and the retained
 * instance plus the loaded flag stop a rescan once a scan has delivered its result.
 */
package app.albums.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.widgets.WaveLoadingView;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.ui.adapter.TrackCursorAdapter;
import audio.ItemClickSupport;

public class DuplicatesFragment extends EventFragment implements TrackCursorAdapter.TrackActionListener
{
	public TrackCursorAdapter adapter;
	public TextView warningText;
	public RecyclerView recyclerView;
	public SongScanTask scanTask;

	/**
	 * Adapter positions selected in action mode; the same list instance is handed to the adapter
	 * in onCreate and is cleared when the action mode ends.
	 */
	public ArrayList<Integer> selectedPositions;
	public ActionMode actionMode;
	public WaveLoadingView waveLoadingView;
	public boolean selectAll = false;
	/**
	 * Set only after a scan delivers a cursor; onViewCreated skips scanning while it is true, and
	 * onDestroy resets it.
	 */
	public boolean loaded = false;
	public final void cancelScanTask()
	{
		// cancel(true) sets the flag that the scan loops poll and interrupts the worker; the
		// reference is dropped so a new task can be created.
		if (scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			scanTask.cancel(true);
			scanTask=null;
		}
	}
	
	/**
	 * Written by the scan's worker thread and reused by the file-deletion event to requery without
	 * hashing again.
	 */
	public Long[] songIds;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		// Retaining the instance keeps adapter, songIds and loaded across configuration changes,
		// so a recreated view can reuse a finished scan.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		selectedPositions = new ArrayList<>();
        adapter = new TrackCursorAdapter(getLifecycleActivity(),(null),selectedPositions);
		adapter.listener = this;
		if(adapter.highlightColor != MyApplication.highlightColor){
			adapter.highlightColor = MyApplication.highlightColor;
		}
    }
	
    @Override
    public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState)
	{
        View root = inflater.inflate(R.layout.frag_orupole,container,false);
		waveLoadingView = root.findViewById(R.id.waveLoadingView);
		warningText =  root.findViewById(R.id.txt_warning);
		recyclerView = root.findViewById(R.id.rv);

		LinearLayoutManager llm = new LinearLayoutManager(getLifecycleActivity());
		recyclerView.setLayoutManager(llm);
		recyclerView.setAdapter(adapter);
		ItemClickSupport clickSupport = ItemClickSupport.get(recyclerView);
		clickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener()
			{
				@Override
				public void onItemClick(RecyclerView recyclerView, final int position, View view)
				{
					// While an action mode is open, a tap toggles that row's selection and redraws
					// only that row instead of playing.
					if (actionMode != null)
					{
						toggleSelection(DuplicatesFragment.this,position);
						((TrackCursorAdapter)(DuplicatesFragment.this.recyclerView.getAdapter())).notifyItemChanged(position);
						return;
					}
					TrackCursorAdapter adap = ((TrackCursorAdapter)(DuplicatesFragment.this.recyclerView.getAdapter()));
					Cursor cursor = adap.cursor;
					if (cursor == null)
						return;
					try
					{
						// Any exception while positioning the cursor ends the tap without playing.
						cursor.moveToPosition(position);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return;
					}
					final long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
					// Playback is posted to this thread's looper, so it runs after the click
					// callback returns, and it plays a one-element id list from index 0.
					Handler h = new Handler();
					h.post(new Runnable(){
							@Override
							public void run()
							{
								long[] ids = new long[1];
								ids[0] = id;

								MusicUtils.playAll(getLifecycleActivity(),ids,0);
							}
						});
				}
			});
		clickSupport.setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(RecyclerView recyclerView, final int position, View view)
				{
					// Returning false leaves the long press unconsumed when an action mode is
					// already open.
					if (actionMode != null)
					{
						return false;
					}
					DuplicatesFragment.this.actionMode =  ((AppCompatActivity)getLifecycleActivity()).startSupportActionMode(actionModeCallback);
			        if (selectedPositions!=null)
					{
						toggleSelection(DuplicatesFragment.this,position);
						
						((TrackCursorAdapter)(DuplicatesFragment.this.recyclerView.getAdapter())).notifyItemChanged(position);
					}

					MediaUtils.tintActionBar(getLifecycleActivity());
					return true;
				}
			});
		root.setFocusableInTouchMode(true);

		root.requestFocus();
		root.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, final KeyEvent event)
				{
					// Consumes only the back key's down event while an action mode is open; every
					// other key event passes through.
					return keyCode == KeyEvent.KEYCODE_BACK && (event.getAction(  ) == KeyEvent.ACTION_DOWN) && (actionMode != null) ;
				}
			});
		return root;
	}
	

	
	/**
	 * Progress payload published once per media row: percent done and the path about to be hashed.
	 */
	public class ScanProgress
	{
		public final String path;
		public final int percent;

		public ScanProgress(int percent, String path)

		{
			this.percent = percent;
			this.path = path;
		}
	}
	
	public class SongScanTask extends AsyncTask<Void, ScanProgress, Cursor>
	{
		
		@Override
		public Cursor doInBackground(Void[] p1)
		{
			// Runs on a worker thread in two passes, hashing every file and then comparing each
			// hash with every other, polling isCancelled in each loop; null is returned when the
			// query yields nothing, finds no rows, is cancelled or finds no equal hashes.
			Context c = getContext();
			String[] cols = {MediaStore.Audio.Media.DATA,BaseColumns._ID };
			String[] paths = new String[0];
			Long[] ids = new Long[0];
			Cursor mediaCursor = MusicUtils.queryMedia(c, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, null, null, null);

			if (mediaCursor != null)
			{
				try
				{
					if (mediaCursor.getCount() == 0)
						return null;
					paths = new String[mediaCursor.getCount()];
					ids = new Long[mediaCursor.getCount()];
					int ul = paths.length;

					for(int i =0; i < ul; i++) 
					{
						if (isCancelled())
						{
							return null;
						}
						// Rows are read in order; index 0 is DATA, the file path, and index 1 is
						// _ID, matching cols.
						mediaCursor.moveToNext();

						// Percent is i/ul scaled to 0..99: with 200 rows, row 50 reports 25 and
						// the last row reports 99.
						ScanProgress scanProgress = new ScanProgress((int)(((float)i / ul) * 100F),mediaCursor.getString(0));

						publishProgress(scanProgress);

						// The paths array holds each file's content hash rather than its path; a
						// missing or unreadable file yields an empty string.
						paths[i] = DuplicatesFragment.md5Of(DuplicatesFragment.this,mediaCursor.getString(0));
						ids[i] = mediaCursor.getLong(1);
					}
					mediaCursor.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// collect the ids of all songs whose content hash also appears on another song
				ArrayList<Long> onlyUniqs = new ArrayList<Long>();

				int pl=paths.length;
				for (int i=0;i < pl;i++)
				{
					if (isCancelled())
					{
						return null;
					}
					String path = paths[i];
					// Empty hashes never start a match, and a non-empty hash never equals an empty
					// one, so missing files are never listed.
					if (!path.equals(""))
					{
						boolean addedBefore = false;
						for (int j=0;j < pl;j++)
						{
							if (isCancelled())
							{
								return null;
							}
							if (i == j)
								continue;
							String path2=paths[j];
							if (path2.equals(path))
							{
								// Id i is added once on its first match, then each matching j
								// follows; with hashes [A,B,A], i=0 adds ids 0 and 2 and i=2 adds
								// ids 2 and 0, so each member of a group of k equal hashes appears
								// k times.
								if (!addedBefore)
								{
									onlyUniqs.add(ids[i]);
									addedBefore = true;
								}
								onlyUniqs.add(ids[j]);
							}
						}
					}

				}
				if (onlyUniqs.size() > 0)
				{
					// songIds is kept for the deletion event, and the cursor is built from it here
					// on the worker thread.
					songIds = new Long[onlyUniqs.size()];

					songIds = onlyUniqs.toArray(songIds);
					
					
					return MusicUtils.getSongsByIdsCursor(getContext(),songIds);
				}
			}
			return null;
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();

			// Runs on the main thread before the scan, showing the wave view with the scanning
			// title in the accent colour.
			waveLoadingView.setVisibility(View.VISIBLE);
			waveLoadingView.setTopTitle(getString(R.string.scanning));

			waveLoadingView.setWaveColor(MyApplication.accentColor);
		}

		@Override
		public void onProgressUpdate(ScanProgress[] values)
		{
			if (waveLoadingView != null)
			{
				try
				{

					// Only the first published value is shown; the centre title is the file name
					// without its folders.
					waveLoadingView.setBottomTitle(values[0].percent + " % ");

					waveLoadingView.setCenterTitle(FilenameUtils.getName(values[0].path));
					waveLoadingView.setProgressValue(values[0].percent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			super.onProgressUpdate(values);
		}

		@Override
		public void onPostExecute(Cursor result)
		{
			super.onPostExecute(result);

			if (waveLoadingView != null)
				waveLoadingView.setVisibility(View.INVISIBLE);
			// A null result reveals the warning text, and a cancelled task returns without
			// touching the adapter.
			if (isCancelled() || result == null)
			{
				if (result == null && warningText != null)
					warningText.setVisibility(View.VISIBLE);
				return;
			}
			// loaded is set before the swap so a later onViewCreated reuses this result instead of
			// rescanning.
			loaded = true;
			adapter.swapCursor(result);
		}

	}
	
	public final ActionMode.Callback actionModeCallback = new ActionMode.Callback()
	{

		@Override
		public boolean onCreateActionMode(ActionMode p1, Menu p2)
		{
			p1.getMenuInflater().inflate(R.menu.frag_action_mod,p2) ;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode p1, Menu p2)
		{
			try
			{
				MenuItem mi=p2.findItem(R.id.action_selectall);
				CheckBox cb=(CheckBox) mi.getActionView();
				// The listener is detached before setChecked so that syncing the checkbox to
				// selectAll does not clear or refill the selection.
				cb.setOnCheckedChangeListener(null);
				cb.setChecked(selectAll);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							selectAll= isChecked;
							// Checking selects every position from 0 to getItemCount()-1 and
							// unchecking clears all; with 5 rows the list becomes 0,1,2,3,4.
							selectedPositions.clear();

							if (selectAll)
							{
								int pc = adapter.getItemCount();
								int i = 0;
								while(i < pc)
								{
									selectedPositions.add(i++);
								}


							}
							adapter.notifyDataSetChanged();
						}

					});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode p1, MenuItem p2)
		{
			TrackCursorAdapter adap = ((TrackCursorAdapter)(recyclerView.getAdapter()));
			final Cursor cursor = adap.cursor;
			if (cursor != null)
			{
				// Selected positions are mapped to song ids through the adapter's current cursor;
				// the callback finishes the mode, which clears the selection in
				// onDestroyActionMode.
				MusicUtils.handleAction(getLifecycleActivity(),MusicUtils.getIdsAtPositions(cursor,selectedPositions),p2.getItemId(),false,new MusicUtils.ActionCallback(){
						@Override
						public void onResult(int action)
						{
							if (p1 != null)
							{
								p1.finish();
							}
						}
					});
			}

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode p1)
		{
			// With the field null, taps play again and a long press can open a new action mode.
			DuplicatesFragment.this.actionMode = null;
			if (DuplicatesFragment.this.selectedPositions != null)
			{
				selectedPositions.clear();

				recyclerView.getAdapter().notifyDataSetChanged();
			}

		}

	};
    @Override
	public void onSaveInstanceState(Bundle outState)
	{
        // Records whether an action mode was open so onViewCreated can reopen it after the view is
        // recreated.
        outState.putBoolean("actnmd",actionMode != null);
		super.onSaveInstanceState(outState);
	}
	
    @Override
    public void onDestroy()
	{
		loaded = false;
		// Cancelling here and in onDestroyView means a rotation during a scan leaves loaded false,
		// so onViewCreated starts a fresh scan.
		cancelScanTask();
        super.onDestroy();
    }

	@Override
	public void onDestroyView()
	{
		cancelScanTask();
		super.onDestroyView();
	}


	@org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
	public void onMessageEvent(String messz)
	{
		if (messz == null)
			return;
		// A deletion rebuilds the cursor from the ids found by the last scan, without hashing
		// again.
		if (messz.equals("filedel"))
		{
			if(adapter != null){
				if(songIds != null && songIds.length>0){
					adapter.swapCursor(MusicUtils.getSongsByIdsCursor(getContext(),songIds));
				}
			}
		}
		else if (messz.equals("thmclr"))
		{
			if (adapter != null)
			{
				if (adapter.highlightColor != MyApplication.highlightColor)
					adapter.highlightColor = MyApplication.highlightColor;

			}
			adapter.notifyDataSetChanged();
		}
	}



	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// A scan starts only while no earlier scan has delivered a result; any unfinished task is
		// cancelled first.
		if (!loaded)
		{
			cancelScanTask();
			scanTask = new SongScanTask();

			scanTask.execute();
		}

		if (savedInstanceState != null)
		{
			// Reopens the action mode saved in onSaveInstanceState and tints the action bar as a
			// long press does.
			if (savedInstanceState.getBoolean("actnmd", false))
			{
				actionMode =  ((AppCompatActivity)getLifecycleActivity()).startSupportActionMode(actionModeCallback);
				MediaUtils.tintActionBar(getLifecycleActivity());
			
			}
		}
	}




	public static void toggleSelection(DuplicatesFragment fragment, int position)
	{
		if (fragment.selectedPositions.contains(position))
		{
			// The Integer cast selects remove(Object), so the value is removed rather than the
			// element at that index; deselecting a row while select-all is on clears selectAll and
			// invalidates the mode so onPrepareActionMode unticks the checkbox.
			fragment.selectedPositions.remove((Integer)position);
			if (fragment.selectAll)
			{
				if (fragment.actionMode != null)
				{
					
					fragment.selectAll = false;
					fragment.actionMode.invalidate();
				}
			}

		}
		else
			fragment.selectedPositions.add(position);
	}
	
	private static final int BUFF_SIZE = 1024;
	// upper-case hex MD5 of the file contents; empty when the file is missing
	public static String md5Of(DuplicatesFragment fragment, String path)
	{
		String md5none = "";
		try
		{
			if (!new File(path).exists())
			{
				return "".toUpperCase();
			}
			else
			{
				// The file streams through the digest in BUFF_SIZE chunks until read returns -1; a
				// zero-byte read adds nothing.
				FileInputStream fis = new FileInputStream(path);
				byte[] buf = new byte[BUFF_SIZE];

				MessageDigest md5Digest = MessageDigest.getInstance("MD5");

				int readCount = 0;
				while ((readCount != -1))
				{
					readCount = fis.read(buf);
					// Do we have bytes to hash, or are we finished?
					if (readCount > 0)
					{
						md5Digest.update(buf, 0, readCount);
					}
				}

				fis.close();
				byte[] md5Bytes  = md5Digest.digest();

				for (byte b:md5Bytes)
				{
					// Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
					// giving two zero-padded digits per byte: 0x0A becomes 266, then "10a", then
					// "0a".
					md5none += Integer.toString( ( b & 0xff ) + 0x100, 16).substring( 1 );
				}


			}
		}
		catch (Throwable e)
		{
			// A failure while opening, reading or digesting leaves the result empty, so the scan
			// never counts that file as a duplicate.
			e.printStackTrace();
		}
		return md5none.toUpperCase();
	}
}
