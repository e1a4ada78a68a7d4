/*
 * Lists the composers of audio on external storage, each with its track count, and lets the user
 * select several of them in a contextual action mode. A background task queries the media store
 * sorted by composer, filtered by a minimum duration and excluded folders, and folds equal
 * adjacent names into counts. On the main thread it refills the composers list that the adapter
 * was built on. Selection is kept in selectedIds, which is also handed to the adapter: a
 * long-press starts the action mode, later taps toggle rows, and the select-all checkbox fills or
 * empties the list. String bus events reload the list, re-tint it or mark the playing composer,
 * but only once no load is running.
 */
package app.albums.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.model.ComposerItem;
import app.ui.adapter.ComposerAdapter;
import audio.ItemClickSupport;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ComposerListFragment extends EventFragment implements ComposerAdapter.OnComposerClickListener {
	/**
	 * Given to the adapter in onCreate. onPostExecute refills it in place with clear and addAll,
	 * so it is never reassigned.
	 */
	public ArrayList<ComposerItem> composers;

	public ComposerAdapter adapter;
	public RecyclerView recyclerView;
	public ProgressBar progressBar;

	public ComposerLoadTask loadTask;

	/**
	 * Holds adapter positions, not composer ids. Taps add their row position, and select-all adds
	 * 0 to count-1.
	 */
	public ArrayList<Integer> selectedIds;
	/**
	 * Not null while the contextual bar is shown. Row taps test it to choose between toggling a
	 * selection and opening the composer's detail.
	 */
	public ActionMode actionMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps the adapter, both lists and any running task across
		// configuration changes, so only the view is rebuilt.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		selectedIds = new ArrayList<>();
		composers = new ArrayList<>();
		adapter = new ComposerAdapter(getLifecycleActivity(), composers, selectedIds);
		adapter.listener = this;
		adapter.highlightColor = MyApplication.getTintColor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragm_album, container, false);
		recyclerView = v.findViewById(R.id.rv);
		recyclerView.setAdapter(adapter);
		progressBar = v.findViewById(R.id.progressBar2);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		ItemClickSupport.get(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView parent, int position, View view) {
				if (actionMode != null) {
					// While the action mode is active, a tap only flips that row's selection and
					// redraws it.
					toggleSelection(ComposerListFragment.this, position);
					((ComposerAdapter) recyclerView.getAdapter()).notifyItemChanged(position);

				} else {
					if (getLifecycleActivity() instanceof MainActivity) {
						if (composers == null) {
							return;
						}
						String genre = composers.get(position).name;
						((MainActivity) getLifecycleActivity()).showBucketDetail(genre, 96, true, genre, null);
					}
				}
			}
		});
		ItemClickSupport.get(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(RecyclerView parent, int index, View v) {
				if (actionMode != null) {
					return false;
				}
				// The action mode must exist before toggleSelection runs, because toggleSelection
				// sets its title without a null check.
				actionMode = ((AppCompatActivity) getLifecycleActivity())
						.startSupportActionMode(actionModeCallback);
				if (selectedIds != null) {
					toggleSelection(ComposerListFragment.this, index);
					((ComposerAdapter) recyclerView.getAdapter()).notifyItemChanged(index);
				}
				MediaUtils.tintActionBar(getLifecycleActivity());
				return true;
			}
		});
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A back key-down is consumed while the action mode is active. Any other key, or
				// back with no action mode, returns false.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (actionMode != null) return true;
				}
				return false;
			}
		});
		return v;
	}


	@Override
	public void onDestroy() {
		// Cancelled in onDestroy and in onDestroyView, because a retained fragment can lose its
		// view without being destroyed.
		cancelLoad();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		cancelLoad();
		super.onDestroyView();
	}

	public final void cancelLoad() {
		// A finished task keeps its reference, so isTaskFinished can still check it in
		// onMessageEvent.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String event) {
		if (event == null) return;

		// Events that arrive while a load is running are dropped rather than queued.
		if (!MediaUtils.isTaskFinished(loadTask)) {
			return;
		}
		// "filedel" reloads the list, "thmclr" re-reads the tint colour, and the metadata change
		// marks the playing composer, or "" when no service is bound.
		if (event.equals("filedel")) {
			loadComposers();
		} else if (event.equals("thmclr")) {
			if (adapter != null) adapter.highlightColor = MyApplication.getTintColor();
			adapter.notifyDataSetChanged();
		} else if (event.equals("com.android.music.metachanged_aby")) {
			if (adapter != null) {
				adapter.currentComposer = MusicUtils.service != null ? MusicUtils.getCurrentComposer() : "";

				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Only whether the action mode was open is saved. onViewCreated restarts it from this
			// flag.
			outState.putBoolean("actnmd", actionMode != null);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// registered is set after the first non-null result, so a view rebuilt on the retained
		// fragment reuses the filled list instead of querying again.
		if (!registered) loadComposers();
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("actnmd", false)) {
				actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionModeCallback);
				MediaUtils.tintActionBar(getLifecycleActivity());
			}
		}
	}

	public final void loadComposers() {
		// A superseded task is cancelled, and its onPostExecute returns early on isCancelled, so
		// only the newest result reaches the list.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = new ComposerLoadTask();
		loadTask.execute();
	}

	public class ComposerLoadTask extends AsyncTask<Void, Void, ArrayList<ComposerItem>> {

		public ComposerLoadTask() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);

		}

		@Override
		public ArrayList<ComposerItem> doInBackground(Void... params) {
			FragmentActivity context = getLifecycleActivity();
			String[] columns = {AudioColumns.COMPOSER};
			StringBuilder where = new StringBuilder();
			int dur = MusicUtils.getMinDurationMs(context);
			boolean prevf = false;
			if (dur > 0) {
				where.append(Media.DURATION + " > " + dur);
				prevf = true;
			}
			MusicUtils.appendExcludedDirsFilter(context, where, prevf);
			// Sorting by composer puts equal names next to each other, and the grouping loop below
			// depends on that order.
			String sortOrder = AudioColumns.COMPOSER;
			Cursor cur = MusicUtils.queryMedia(context, Media.EXTERNAL_CONTENT_URI, columns, where.toString(), null, sortOrder);
			ArrayList<ComposerItem> items = null;
			if (cur == null) {
				// A null cursor yields null, so onPostExecute leaves the list unchanged and
				// registered stays false.
				return null;
			}
			items = new ArrayList<>();
			if (cur.moveToFirst()) {
				final int columnIndex = cur.getColumnIndexOrThrow(AudioColumns.COMPOSER);
				String prevAlbum = cur.getString(columnIndex);
				// true while a counted group is still waiting to be added
				boolean pre = false;
				int count = 0;
				// Rows with a null composer are skipped and not counted. For rows null, "A", "A",
				// "B": prevAlbum starts null and takes "A" on the second row; count reaches 2; "B"
				// adds ("A", 2) and restarts at 1; after the loop ("B", 1) is added.
				do {
					String curAlbum = cur.getString(columnIndex);
					if (curAlbum != null) {
						if (prevAlbum == null) {
							prevAlbum = curAlbum;
						}
						if (prevAlbum.equals(curAlbum)) {
							pre = true;
							count++;
						} else {
							items.add(new ComposerItem(prevAlbum, count));
							prevAlbum = curAlbum;
							pre = true;
							count = 1;
						}
					}
				} while (cur.moveToNext());
				// pre stays false only when every composer was null, so no empty group is added.
				// An empty cursor gives an empty list that still replaces the contents.
				if (pre) {
					items.add(new ComposerItem(prevAlbum, count));
				}
			}
			cur.close();
			return items;
		}

		@Override
		public void onPostExecute(ArrayList<ComposerItem> result) {
			super.onPostExecute(result);
			// The progress bar is hidden before the cancel check, so it is hidden even if the
			// result is thrown away.
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			if (isCancelled()) return;
			if (result != null) {
				if (composers != null) {
					composers.clear();
				}
				composers.addAll(result);
				adapter.notifyDataSetChanged();
				registered = true;
			}

		}
	}

	/**
	 * Callback for contextual action bar
	 */
	public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		/**
		 * Called when action mode is first created. The menu supplied
		 * will be used to generate action buttons for the action mode.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.frag_action_mod, menu);
			return true;
		}

		/**
		 * Called each time the action mode is shown. Always called after
		 * onCreateActionMode, but may be called multiple times if the mode
		 * is invalidated.
		 */
		@Override
		public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
			try {
				// The listener is removed before setChecked, so syncing the box to selectAll does
				// not fire the handler and rewrite the selection.
				CheckBox checkBox = (CheckBox) menu.findItem(R.id.action_selectall).getActionView();
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(selectAll);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton view,
												 boolean isChecked) {
						selectAll = isChecked;

						selectedIds.clear();
						if (isChecked) {
							int chCnt = adapter.getItemCount();
							// Checking selects every row: with 4 rows selectedIds becomes [0, 1,
							// 2, 3]. Unchecking leaves the list empty.
							for (int cI = 0; cI < chCnt; cI++) {
								selectedIds.add(cI, cI);
							}
						}

						// Set the CAB title according to total checked items
						actionMode.setTitle(selectedIds.size()
								+ " " + getString(R.string.selected));
						adapter.notifyDataSetChanged();
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Returning false tells the framework that the menu itself was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			ComposerAdapter madapter = ((ComposerAdapter) recyclerView.getAdapter());
			String genres[] = null;
			try {
				// Each selected position is turned into a composer name through the adapter's
				// items. If this throws, genres stays null and is still passed on.
				if (madapter.selectedPositions != null && madapter.items != null) {
					String selected[] = new String[madapter.selectedPositions.size()];
					for (int cI = 0; cI < madapter.selectedPositions.size(); cI++) {
						selected[cI] = madapter.items.get(madapter.selectedPositions.get(cI)).name;
					}
					genres = selected;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The same 96 is passed to showBucketDetail for a tapped composer.
			long selectedR[] = MusicUtils.getSongIdsByYearOrComposer(getLifecycleActivity(), genres, 96);
			MusicUtils.handleAction(getLifecycleActivity(), selectedR, item.getItemId(), false, new MusicUtils.ActionCallback() {
				@Override
				public void onResult(int result) {
					// Finishing the mode runs onDestroyActionMode, which clears the selection.
					if (mode != null) mode.finish();
				}
			});
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the field makes row taps open details again.
			actionMode = null;
			if (selectedIds != null) {
				selectedIds.clear();
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Mirrors the select-all checkbox. toggleSelection resets it when any row is deselected.
	 */
	public boolean selectAll = false;

	public final String tag = getClass().getSimpleName();

	public static void toggleSelection(ComposerListFragment ComposerListFragment, int position) {
		if (ComposerListFragment.selectedIds.contains(position)) {
			// Integer.valueOf makes this call remove(Object), which removes the value. remove(int)
			// would treat the position as an index: with selection [5], removing 5 would throw.
			ComposerListFragment.selectedIds.remove(Integer.valueOf(position));
			// Invalidating reruns onPrepareActionMode, which unchecks the box now that selectAll
			// is false.
			if (ComposerListFragment.selectAll && ComposerListFragment.actionMode != null) {
				ComposerListFragment.selectAll = false;
				ComposerListFragment.actionMode.invalidate();
			}
		} else {
			ComposerListFragment.selectedIds.add(position);
		}

		// Set the CAB title according to total checked items
		ComposerListFragment.actionMode.setTitle(
				ComposerListFragment.selectedIds.size() + " " + ComposerListFragment.getString(R.string.selected));
	}
}
