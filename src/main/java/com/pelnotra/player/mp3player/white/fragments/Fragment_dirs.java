/*
 * Browses device storage as a list and plays, queues, edits or deletes the audio found there,
 * starting from the parent of the external storage directory when it has one. listAllFiles fills
 * parentContents for the current parentFolder, and getContentsArray turns it into row labels for
 * the adapter. When canGoUp is true, an extra "..." row sits at position 0, so every handler maps
 * a row to parentContents by subtracting one. Going into a folder pushes the scroll position onto
 * list_scroll_postns and going up pops it, so onBack can walk back to the start folder before
 * finishing the activity.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.player.mp3player.white.MusicUtilities;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.adapters.Adapter_dir;
import com.pelnotra.player.mp3player.white.cutter.AudioEditor;
import com.pelnotra.player.mp3player.white.extras.PairValsForAudioUnderDir;
import com.pelnotra.player.mp3player.white.utils.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Fragment_dirs extends ListFragment{
	private Callback mCallback;

	private Adapter_dir itemsAdapter;
	private File parentFolder;
	private File[] parentContents;

	/**
	 * True while row 0 is the "..." entry; then row 3 maps to parentContents[2], otherwise to
	 * parentContents[3].
	 */
	private boolean canGoUp = true;

	/**
	 * Stack of first-visible row positions kept as strings: one push per folder entered, one pop
	 * per level climbed. It is static, so instances share it, and onCreate resets it.
	 */
	private static ArrayList<String> list_scroll_postns;

	/**
	 * The folder shown first; climbing stops here because reaching it clears canGoUp.
	 */
	private File StartparentFolder;

	/**
	 * Going back simulates a click on row 0 so it runs the same code path as tapping "...". At the
	 * start folder there is no such row, so the activity closes instead.
	 */
	public void onBack(){
		if(canGoUp){		
			int mActivePosition = 0;	
			getListView().performItemClick(
					getListView().
					getAdapter().
					getView(mActivePosition, null, null), mActivePosition,
					getListView().getAdapter().getItemId(mActivePosition));
		}
		else getActivity().finish();
	}

	public static Fragment_dirs newInstance(int page, String title) {
		Fragment_dirs fragmentFirst = new Fragment_dirs();
		return fragmentFirst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		list_scroll_postns = new ArrayList<String>();
	}

	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);    

		parentFolder = Environment.getExternalStorageDirectory();

		// Moves one level above external storage and hides the "..." row, so the user cannot climb
		// above this starting folder.
		if(parentFolder.getParent()!=null)
		{
			parentFolder = parentFolder.getParentFile();
			canGoUp = false;
		}
		// Covers a storage directory that is already a filesystem root.
		if(parentFolder.getParent()==null)
		{
			canGoUp = false;
		}

		StartparentFolder = parentFolder;

		parentContents = listAllFiles();
		itemsAdapter = new Adapter_dir(getActivity(), getContentsArray());
		setListAdapter(itemsAdapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){        
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
				// Up branch: only row 0 while "..." is shown.
				if(canGoUp && position==0){
					parentFolder = parentFolder.getParentFile();

					// The "..." row stays only if the new folder still has a parent and is not the
					// start folder.
					canGoUp = (parentFolder.getParent() == null) ? false : true;

					Log.e("musicplayer",StartparentFolder.getAbsolutePath()+" "+parentFolder.getAbsolutePath());
					if(StartparentFolder.getAbsolutePath().equals(parentFolder.getAbsolutePath())){
						canGoUp = false;
					}

					parentContents = listAllFiles();
					itemsAdapter.refresh(getContentsArray());
					// Restores the scroll offset saved when this folder was left, then pops it;
					// each pop matches an earlier push because "..." only appears after entering a
					// folder.
					getListView().setSelectionFromTop(Integer.valueOf(list_scroll_postns.get(list_scroll_postns.size()-1)),0);
					list_scroll_postns.remove(list_scroll_postns.size()-1);
				}
				else if(parentContents[canGoUp?position-1:position].isDirectory()){
					parentFolder = parentContents[canGoUp?position-1:position];
					canGoUp = true;
					parentContents = listAllFiles();
					// Saved before the refresh so it records the parent folder's position, not the
					// child's.
					list_scroll_postns.add(String.valueOf(getListView().getFirstVisiblePosition()));
					itemsAdapter.refresh(getContentsArray());
					getListView().setSelectionFromTop(0,0);
				}
				else{
					final int clickedPosition=position;
					// Playback is posted to the handler and starts after this click returns; the
					// Runnable reads canGoUp and parentContents when it runs.
					new Handler().post(new Runnable(){
						public void run(){
							PairValsForAudioUnderDir obj = MusicUtilities.getAllSongsUnderSelectedFile(getActivity(), parentContents[canGoUp?clickedPosition-1:clickedPosition]);
							MusicUtilities.playAll(getActivity(), obj.getids(), obj.getPos());
						}});
				}
			}
		});

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, final int position, long id) {
				// the "..." row has no file behind it
				if(canGoUp && position==0){
					// Returning false leaves the long press unconsumed, so no menu opens.
					return false;
				}
				// Folder menu: every action works on all songs found under the folder's path.
				if(parentContents[canGoUp?position-1:position].isDirectory()){
					new MaterialDialog.Builder(getActivity())
					.title(parentContents[canGoUp?position-1:position].getName())
					.negativeText(android.R.string.cancel)
					.items(new String[]{getActivity().getResources().getString(R.string.play),
							getActivity().getResources().getString(R.string.play_next),
							getActivity().getResources().getString(R.string.ad_to_queue),
							getActivity().getResources().getString(R.string.ad_to_playlist),
							getActivity().getResources().getString(R.string.delete)})
							.itemsCallback(new MaterialDialog.ListCallback() {
								@Override
								public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
									switch (which) {
									case 0:
										new Handler().post(new Runnable() {
											public void run(){
												MusicUtilities.playAll(getActivity(),MusicUtilities.getAllSongsUnderSelectedDir(getActivity(),parentContents[canGoUp?position-1:position].getPath()), 0);
											}
										});
										return;
									// Matching the label order, "play next" passes 2 and "add to
									// queue" passes 3 to addToCurrentQueue.
									case 1:
										new Handler().post(new Runnable() {
											public void run(){
												MusicUtilities.addToCurrentQueue(getActivity(), MusicUtilities.getAllSongsUnderSelectedDir(getActivity(),parentContents[canGoUp?position-1:position].getPath()),2 );
											}
										});
										return;
									case 2:
										new Handler().post(new Runnable() {
											public void run() {
												MusicUtilities.addToCurrentQueue(getActivity(), MusicUtilities.getAllSongsUnderSelectedDir(getActivity(),parentContents[canGoUp?position-1:position].getPath()),3 );
											}
										});
										return;
									case 3:
										new Handler().post(new Runnable() {
											public void run() {
												MusicUtilities.add_to_plylst(getActivity(), MusicUtilities.getAllSongsUnderSelectedDir(getActivity(),parentContents[canGoUp?position-1:position].getPath()));
											}
										});
										return;
									// Delete is not posted and runs at once inside the dialog
									// callback.
									case 4:
										MusicUtilities.deleteTracks(getActivity(),MusicUtilities.getAllSongsUnderSelectedDir(getActivity(),parentContents[canGoUp?position-1:position].getPath()),parentContents[canGoUp?position-1:position].getName() );
										return;
									}
								}
							}).show();
				}
				else
				{
					new MaterialDialog.Builder(getActivity())
					.title(parentContents[canGoUp?position-1:position].getName())
					.negativeText(android.R.string.cancel)
					.items(new String[]{
							getResources().getString(R.string.play),
							getResources().getString(R.string.play_next),
							getResources().getString(R.string.ad_to_queue),
							getResources().getString(R.string.ad_to_qu_al),
							getResources().getString(R.string.ad_to_playlist),
							getResources().getString(R.string.cut),
							getResources().getString(R.string.send),
							getResources().getString(R.string.set_ringtone),
							getResources().getString(R.string.details),
							getResources().getString(R.string.delete)							
					})
					.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
							switch(which){
							case 0:
								new Handler().post(new Runnable() {
									public void run() {
										PairValsForAudioUnderDir obj = MusicUtilities.getAllSongsUnderSelectedFile(getActivity(), parentContents[canGoUp?position-1:position]);
										MusicUtilities.playAll(getActivity(), obj.getids(), obj.getPos());
									}
								});
								return;
							// Single-file actions look up one media id from the file's absolute
							// path.
							case 1:
								new Handler().post(new Runnable() {
									public void run(){
										MusicUtilities.addToCurrentQueue(getActivity(), new long[]{MusicUtilities.getMediaItemIdFromAbspath(getActivity(), parentContents[canGoUp?position-1:position].getAbsolutePath())},2 );
									}
								});

								return;
							case 2:
								new Handler().post(new Runnable() {
									public void run() {
										MusicUtilities.addToCurrentQueue(getActivity(), new long[]{MusicUtilities.getMediaItemIdFromAbspath(getActivity(), parentContents[canGoUp?position-1:position].getAbsolutePath())}, 3);
									}
								});
								return;
							// Unlike case 2, this queues every id that
							// getAllSongsUnderSelectedFile returns for the file, not just the
							// file's own id.
							case 3:
								new Handler().post(new Runnable() {
									public void run(){
										PairValsForAudioUnderDir obj = MusicUtilities.getAllSongsUnderSelectedFile(getActivity(), parentContents[canGoUp?position-1:position]);
										MusicUtilities.addToCurrentQueue(getActivity(), obj.getids(), 3 );
									}
								});
								return;
							case 4:
								new Handler().post(new Runnable() {
									public void run(){
										MusicUtilities.add_to_plylst(getActivity(), new long[]{MusicUtilities.getMediaItemIdFromAbspath(getActivity(), parentContents[canGoUp?position-1:position].getAbsolutePath())});
									}
								});
								return;
							case 5:

								// Checks run in order, each showing its own toast and stopping:
								// path present, MP3 format, file exists. Only then does the editor
								// open with the path under "url".
								try {

									String path = parentContents[canGoUp?position-1:position].getAbsolutePath();

									if (path == null) {
										Toast.makeText(getActivity(), getResources().getString(R.string.failed), Toast.LENGTH_LONG).show();
										return;
									}


									if (!common.isMp3(path)) {
										Toast.makeText(getActivity(), getResources().getString(R.string.filenotsupport), Toast.LENGTH_LONG).show();
										return;
									}


									File sourcefile = new File(path);
									if (!sourcefile.exists()) {
										// make sure file name exists
										Toast.makeText(getActivity(), getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
										return;
									}

									Bundle b = new Bundle();
									b.putString("url", path);
									// Playback is paused before the editor activity starts.
									if(MusicUtilities.isPlaying())
										MusicUtilities.pause();
									Intent in = new Intent(getActivity(), AudioEditor.class).putExtras(b);
									startActivity(in);

								} catch (Exception e) {
									e.printStackTrace();
								}
								return;
							case 6:
								MusicUtilities.sendSongbyId(getActivity(),MusicUtilities.getMediaItemIdFromAbspath(getActivity(), parentContents[canGoUp?position-1:position].getAbsolutePath()));
								return;
							case 7:
								MusicUtilities.setRingtone(getActivity(), MusicUtilities.getMediaItemIdFromAbspath(getActivity(), parentContents[canGoUp?position-1:position].getAbsolutePath()), parentContents[canGoUp?position-1:position].getName());
								return;
							case 8:
								// Shows every column of the song's first cursor row as one padded
								// TextView in a vertical layout. A null or empty cursor shows
								// nothing.
								Cursor cur = MusicUtilities.getSongDetailsFromAbspath(getActivity(),parentContents[canGoUp?position-1:position].getAbsolutePath());
								if(cur!=null){
									if(cur.moveToFirst()){
										int columnLength=cur.getColumnNames().length;
										LinearLayout holder=new LinearLayout(getActivity());
										holder.setOrientation(LinearLayout.VERTICAL);
										for(int i1=0;i1<columnLength;i1++){
											TextView temp1=new TextView(getActivity());
											temp1.setPadding(8, 8, 8, 8);
											temp1.setText(cur.getString(i1));
											holder.addView(temp1);
										}
										new MaterialDialog.Builder(getActivity())
										.title(parentContents[canGoUp?position-1:position].getName())
										.customView(holder, true)
										.positiveText(android.R.string.ok)
										.build()
										.show();
									}
									// The cursor is closed whether or not it had a row.
									cur.close();
								}


								return;

							case 9:
								MusicUtilities.deleteTracks(getActivity(),new long[]{MusicUtilities.getMediaItemIdFromAbspath(getActivity(), parentContents[canGoUp?position-1:position].getAbsolutePath())},parentContents[canGoUp?position-1:position].getName());
								return;
							}
						}
					})
					.show();
				}
				return true;
			}
		});
	}


	/**
	 * Declares a single callback that receives a chosen folder.
	 */
	public interface Callback {
		public void onFolderSelection(File folder);
	}


	/**
	 * One label per entry plus one for "..." when shown; e.g., four entries with "..." give five
	 * labels. An entry that fails canRead here leaves its slot null.
	 */
	public String[] getContentsArray(){
		String[] results = new String[parentContents.length + (canGoUp == true?1:0)];
		if(canGoUp)
			results[0] = "...";
		for(int i = 0; i<parentContents.length; i++){
			if(parentContents[i].canRead())
				results[canGoUp?i+1:i] = parentContents[i].getName();
		}
		return results;
	}

	/**
	 * Lists only readable entries: folders, plus files whose extension checkFileExtension accepts.
	 * Each group is sorted by case-insensitive name.
	 */
	public File[] listAllFiles(){
		File[] contents = parentFolder.listFiles();
		// listFiles() returns null when the folder cannot be listed
		if(contents == null)
			contents = new File[0];
		List<File> results_audioFiles = new ArrayList<File>();
		List<File> results_dirs = new ArrayList<File>();

		for(File fi : contents){
			if(fi.canRead()){
				if(fi.isDirectory())
					results_dirs.add(fi);
				else{
					if(checkFileExtension(fi.getName()))
						results_audioFiles.add(fi);
				}
			}
		}
		Collections.sort(results_audioFiles, new FolderSorter());
		Collections.sort(results_dirs, new FolderSorter());

		// Folders go in front of the audio files, so the list shows all folders first.
		results_audioFiles.addAll(0,results_dirs);

		return results_audioFiles.toArray(new File[results_audioFiles.size()]);
	}
	/**
	 * checkFileExtension matches constant names, not filesuffix, so each name must equal its
	 * suffix in upper case.
	 */
	public enum SupportedFileFormat {
		AAC("aac"), MP3("mp3"), MID("mid"), WAV("wav"), MIDI("midi");

		private String filesuffix;

		SupportedFileFormat(String filesuffix) {
			this.filesuffix = filesuffix;
		}

		public String getFilesuffix() {
			return filesuffix;
		}
	}

	/**
	 * Upper-cases the extension and looks it up with valueOf, which throws for an unknown name. So
	 * "song.MP3" gives MP3 and true, "notes.txt" throws and gives false, and "file." gives an
	 * empty extension that also fails.
	 */
	public static boolean checkFileExtension(String fileName) {
		boolean found = false;
		String ext = getFileExtension(fileName);
		if (ext != null) {
			try {
				if (SupportedFileFormat.valueOf(ext.toUpperCase()) != null) {
					found = true;
				}
			} catch (IllegalArgumentException e) {
				//Do nothing, exception caught due to unknown file format
			}
		}
		return found;
	}

	/**
	 * dot > 0 ignores a leading dot. "a.b.mp3" gives "mp3", while ".hidden" and "readme" give
	 * null.
	 */
	public static String getFileExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return (dot > 0) ? fileName.substring(dot + 1) : null;
	}

	/**
	 * Orders files by name, case-insensitively, so "beta" sorts before "Gamma".
	 */
	public static class FolderSorter implements Comparator<File> {
		public int compare(File lhs, File rhs) {
			return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
		}
	}
}
