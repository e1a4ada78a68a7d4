/*
 * Handles the popup menu for one song: the chosen menu item id selects a MusicUtils or
 * PlaylistUtils action applied to the song id given at construction, or, for item 3, to every song
 * in the stored cursor.
 */
package app.albums.ui;

import android.database.Cursor;
import android.os.Handler;
import android.view.View;

import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import audio.PopupMenuHelper;

public class SongMenuListener implements PopupMenuHelper.OnMenuItemClickListener
{

	public final DuplicatesFragment fragment;
	public final Cursor cursor;
	public final long id;

	public SongMenuListener(DuplicatesFragment fragment, long id,Cursor cursor)
	{
		this.fragment = fragment;
		this.id = id;
		this.cursor=cursor;
	}
	
	@Override
	public void onItemClick(View p1, int id)
	{
		// The parameter id is the menu item id and this.id is the song id; any id outside 0 to 10
		// does nothing.
		switch (id)
		{
			case 0:
			{
				final long[] clickedIds=new long[1];
				clickedIds[0] = this.id;
				Handler h= new Handler();
				// Play and enqueue-all are posted to this thread's looper, so they run after the
				// menu callback returns.
				h.post(new Runnable(){

						@Override
						public void run()
						{
							MusicUtils.playAll(fragment.getLifecycleActivity(),clickedIds,0);
						}
					});
				break;
			}
			case 1:
				MusicUtils.enqueue(fragment.getLifecycleActivity(), new long[]{this.id},2);
				break;
			case 2:
				MusicUtils.enqueue(fragment.getLifecycleActivity(), new long[]{this.id},3);
				break;
			case 3:
			{
				Handler h= new Handler();
				h.post(new Runnable(){

						@Override
						public void run()
						{
							
							// Every id in the cursor held since construction is enqueued, not only
							// this song's.
							long[] ids=MusicUtils.getIdsFromCursor(cursor);
							
							
							MusicUtils.enqueue(fragment.getLifecycleActivity(),ids,3);
						}
					});
				
				break;
			}
			case 4:

				PlaylistUtils.addToPlaylist(fragment.getLifecycleActivity(), new long[]{this.id});
				break;

			case 5:

				MusicUtils.shareSongs(fragment.getLifecycleActivity(), new long[]{this.id}, false);
				break;
			case 6:

				MusicUtils.deleteSongs(fragment.getLifecycleActivity(), new long[]{this.id});
				break;
			case 7:

				 MusicUtils.openAudioEditor(fragment.getLifecycleActivity(), this.id);
				break;
			case 8:

				MusicUtils.setAsRingtone(fragment.getLifecycleActivity(), this.id);
				break;
			case 9:

				MusicUtils.showSongInfoDialog(fragment.getLifecycleActivity(), this.id, false);
				break;
			case 10:

				MusicUtils.searchSong(fragment.getLifecycleActivity(), this.id,103);
				break;

		}
	}


	
}
