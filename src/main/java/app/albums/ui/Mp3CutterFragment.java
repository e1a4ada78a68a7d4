/*
 * Lists every song from MusicUtils.getAllSongsCursor in an AlbumCursorAdapter and opens the tapped
 * song in the audio editor. An AlbumLoadTask fetches the cursor off the main thread and swaps it
 * into the adapter. startLoadTask cancels an unfinished task before starting another, and both
 * destroy callbacks cancel it. A long press pauses playback and opens the song's file in the
 * player activity through a FileProvider URI, while event bus messages reload the list after a
 * deletion or redraw it after a theme change.
 */
package app.albums.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.start.CheriyaPlayer;

import java.io.File;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.ui.adapter.AlbumCursorAdapter;
import audio.ItemClickSupport;

public class Mp3CutterFragment extends EventFragment
{

	public AlbumCursorAdapter adapter;
	public RecyclerView recyclerView;
	public AlbumLoadTask loadTask;
	
	public final void cancelLoadTask()
	{
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Unlike cancelLoadTask this always starts a new task; a cancelled task never reaches the
	 * adapter because onPostExecute checks isCancelled.
	 */
	public final void startLoadTask()
	{
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
			loadTask.cancel(true);

		loadTask = new AlbumLoadTask();					
		loadTask.execute();
	}
	
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        adapter = new AlbumCursorAdapter(getLifecycleActivity(),(null));
		// The adapter starts without a cursor, and the current highlight colour is copied in
		// before any row is bound.
		if(adapter.highlightColor != MyApplication.highlightColor)
			adapter.highlightColor = MyApplication.highlightColor;
    }
	
    @Override
    public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState)
	{
        View root = inflater.inflate(R.layout.fragm_album,container,false);
		recyclerView = root.findViewById(R.id.rv);
		recyclerView.setAdapter(adapter);
		LinearLayoutManager llm = new LinearLayoutManager(getLifecycleActivity());
		recyclerView.setLayoutManager(llm);
		ItemClickSupport.get(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener(){

				@Override
				public void onItemClick(RecyclerView recyclerView,final int position, View v)
				{
					// This check only filters taps before the first load; the cursor is read again
					// inside the runnable because it may be swapped before the runnable runs.
					if(((AlbumCursorAdapter)(Mp3CutterFragment.this.recyclerView.getAdapter())).cursor == null){
						return;}

					Handler h = new Handler();
					h.post(new Runnable(){
							@Override
							public void run()
							{
								AlbumCursorAdapter rcad = ((AlbumCursorAdapter)(Mp3CutterFragment.this.recyclerView.getAdapter()));
								Cursor c = rcad.cursor;

								if (c == null)
									return;
								int mc = c.getCount();
								// An empty cursor or a failed move ends the tap without opening
								// the editor.
								if (mc < 1)
									return;
								try
								{
									c.moveToPosition(position);
								}
								catch (Exception e)
								{
									e.printStackTrace();
									return;
								}

								long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
								MusicUtils.openAudioEditor(getLifecycleActivity(),id);
							}
						});

				}});
		ItemClickSupport.get(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(RecyclerView recyclerView, final int position, View v)
				{
					// Returns true at once; the lookup and launch run later from the posted
					// runnable.
					Handler h = new Handler();
					h.post(new Runnable(){
							@Override
							public void run()
							{
								AlbumCursorAdapter rcad = ((AlbumCursorAdapter)(Mp3CutterFragment.this.recyclerView.getAdapter()));
								Cursor c = rcad.cursor;

								if (c == null)
									return;
								int mc = c.getCount();
								if (mc < 1)
									return;
								try
								{
									c.moveToPosition(position);
								}catch (Exception e)
								{
									e.printStackTrace();
									return;
								}
								long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
								// Playback is paused before the file is handed to the player
								// activity.
								MusicUtils.pauseIfPlaying();
								Context context = getLifecycleActivity();
								try
								{
									String path =MusicUtils.getSongPath(context,id);
									File gol = null;
									if(path != null)
										gol = new File(path);
									// A song with no stored path, or a path that no longer exists,
									// shows the file-not-found toast and stops.
									if (path == null||!gol.exists())
									{

										Toast.makeText(context, context.getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
										return;
									}
									// The file is exposed as a content URI under the app's
									// FileProvider authority rather than as a file path.
									Uri f = FileProvider.getUriForFile(context, "com.pelnotra.player.mp3player.white.provider", gol);
									Intent i = new Intent(context,  CheriyaPlayer.class); 
									i.setAction(Intent.ACTION_VIEW);
									Bundle bundle = new Bundle();
									bundle.putBoolean("showadinopenwith", false);
									i.putExtras(bundle);
									// setComponent replaces the class given to the constructor
									// with the package's .start.CheriyaPlayer component; the
									// extras carry showadinopenwith as false.
									i.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".start." + "CheriyaPlayer"));

									i.setDataAndType(f,"audio/*");
									context.startActivity(i);
								}
								catch (Exception ff)
								{
									ff.printStackTrace();
								}
							}
						});

					return true;
				}
			});
		return root;
	}
	
    @Override
    public void onDestroy()
	{
		cancelLoadTask();
        super.onDestroy();
    }

	@Override
	public void onDestroyView()
	{
	    cancelLoadTask();
		super.onDestroyView();
	}


	//EVENT BUS
	@org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
	public void onMessageEvent(String messz)
	{
		if (messz == null)
			return;
		// Every message, theme changes included, is dropped while MediaUtils.isTaskFinished
		// rejects the current load task.
		if (!MediaUtils.isTaskFinished(loadTask))
			return;
		if (messz.equals("filedel"))
		{
			startLoadTask();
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
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
				
		// A fresh start loads, and so does a restore, whose new adapter has no cursor yet.
		if (savedInstanceState == null || adapter.cursor == null)
		{
			startLoadTask();

		}
	}
	
	public class AlbumLoadTask extends AsyncTask<Object, Object, Object>
	{
		public AlbumLoadTask()
		{
		}

		@Override
		public Object doInBackground(Object... p1)
		{
			// Runs on a worker thread; the cursor comes back as an Object and is cast to Cursor in
			// onPostExecute.
			return MusicUtils.getAllSongsCursor(getLifecycleActivity());
		}

		@Override
		public void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if (isCancelled())
				return;
			// A null cursor leaves the adapter's current contents in place.
			if (result == null)
			{
				return;
			}
			adapter.swapCursor((Cursor) result);
		}
	}
	
}
