/*
 * Handles the home icon on the "..." folder row: when the adapter has a listener, it points the
 * FolderFragment at the external storage root with no parent entry, asks for a music-folder scan,
 * and reloads the folder list.
 */
package app.ui.adapter;

import android.os.Environment;
import android.view.View;

import app.albums.ui.FolderFragment;
import com.pelnotra.player.mp3player.white.activity.PreferencesActivity;

import java.io.File;

public class MediaScanClickListener implements View.OnClickListener{
	
	public final FolderAdapter adapter;
	
	public MediaScanClickListener(FolderAdapter adapter){
		
		this.adapter = adapter;
		
	}

	@Override
	public void onClick(View view) {
		FolderAdapter.FolderListener listener = adapter.listener;
		if(listener!=null) {
			FolderFragment fragment = (FolderFragment) listener;
			// jump back to the storage root and ask for a media rescan
			fragment.currentDir = Environment.getExternalStorageDirectory();
			fragment.hasParentEntry = false;
			// A failed scan request is only logged; the list is still reloaded below.
			try {
				PreferencesActivity.scanMusicFolder(fragment.getLifecycleActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			fragment.reloadFolders();
		}
		
	}

}
