/*
 * Shows an array of file-system paths as folder and file rows, each titled with the last path
 * segment. A row named "..." gets the home and pinned icons. Other rows get a folder icon, tinted
 * grey when the path is in the excluded-directory list read at construction, or a file icon when
 * FolderFragment accepts the name as a supported file. A play indicator marks rows whose path is a
 * prefix of the service's current path, which is read once in the constructor. Each bind attaches
 * fresh click listeners that hold this adapter and reach its listener and data through it.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.albums.ui.FolderFragment;
import app.mediautil.MusicUtils;

import com.pelnotra.player.mp3player.white.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import app.util.CompatUtils;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
	/**
	 * Has no methods; the click listeners cast it to FolderFragment, so whatever is assigned to
	 * listener must be one.
	 */
	public interface FolderListener {

	}

	public static class FolderViewHolder extends RecyclerView.ViewHolder {
		public final ImageView folderIcon;
		public final ImageView homeIcon;
		public final ImageView menuButton;
		public final ImageView playIndicator;
		public final ImageView stickyIcon;
		public final TextView titleView;

		public FolderViewHolder(View itemView) {
			super(itemView);
			this.titleView = (TextView) itemView.findViewById(R.id.txt_title);
			this.menuButton = (ImageView) itemView.findViewById(R.id.img_menu);
			this.folderIcon = (ImageView) itemView.findViewById(R.id.img_folder);
			this.stickyIcon = (ImageView) itemView.findViewById(R.id.img_sticky);
			this.homeIcon = (ImageView) itemView.findViewById(R.id.img_home);
			this.playIndicator = (ImageView) this.itemView.findViewById(R.id.indi_play);
		}
	}

	public final int greyColor = Color.parseColor("#919191");
	public int highlightColor;
	public FolderListener listener;
	/**
	 * Directories from MusicUtils.getExcludedDirs; their folder icons get greyColor instead of
	 * highlightColor.
	 */
	public ArrayList<String> bookmarks;
	/**
	 * Path from the playback service at construction, or null when there is no service or the call
	 * throws; it is never refreshed later.
	 */
	public String currentPath;
	public String[] paths;
	/**
	 * Positions drawn in the selected state; the caller's list is kept as is, so later edits to it
	 * show on the next bind.
	 */
	public ArrayList<Integer> selectedPositions;
	public int unpinnedIcon;

	public FolderAdapter(Context context, String[] paths, ArrayList<Integer> selectedPositions) {
		Color.parseColor("#5087CEE6");
		this.highlightColor = Color.parseColor("#ffd387");
		this.unpinnedIcon = R.drawable.ic_unpinned;
		this.paths = paths;
		this.selectedPositions = selectedPositions;
		bookmarks = MusicUtils.getExcludedDirs(context);
		String str = null;
		if (MusicUtils.service != null) {
		    try {
		        str = MusicUtils.service.getPath();
		    } catch (Exception e) {

		    }
		}
		this.currentPath = str;
	}

	@Override
	@NonNull
	public String getSectionName(int arg2) {
		try {
			String filename = new File(this.paths[arg2]).getName();
			if (filename != null && filename.length() > 0) {
				return String.valueOf(filename.charAt(0)).toUpperCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public int getItemCount() {
		int i = 0;
		try {
			return this.paths != null ? this.paths.length : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return i;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		FolderViewHolder folderHolder = (FolderViewHolder) viewHolder;
		String path = this.paths[i];
		String filename = null;
		try {
			filename = new File(path).getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			folderHolder.titleView.setText(filename);
			folderHolder.folderIcon.setColorFilter(this.highlightColor);
			// The "..." row shows the pinned and home icons and hides the menu and play indicator.
			if (filename.equals("...")) {
				// 4 is View.INVISIBLE, so hidden icons keep their space in the row; the 0 used
				// below is View.VISIBLE.
				folderHolder.menuButton.setVisibility(4);
				folderHolder.stickyIcon.setVisibility(View.VISIBLE);
				folderHolder.homeIcon.setVisibility(View.VISIBLE);
				folderHolder.stickyIcon.setImageResource(this.unpinnedIcon);
				folderHolder.folderIcon.setImageResource(R.drawable.default_dir_b);
				folderHolder.playIndicator.setVisibility(4);
			} else {
				// Names FolderFragment does not accept as supported files are drawn as folders,
				// with the menu shown.
				if (!FolderFragment.isSupportedFile(filename)) {
					folderHolder.folderIcon.setImageResource(R.drawable.default_dir);
					folderHolder.stickyIcon.setVisibility(4);
					folderHolder.homeIcon.setVisibility(4);
					folderHolder.menuButton.setVisibility(0);
					if (this.bookmarks == null || !this.bookmarks.contains(path)) {
					    folderHolder.folderIcon.setColorFilter(this.highlightColor);
					} else {
					    folderHolder.folderIcon.setColorFilter(this.greyColor);
					}
				} else {
					folderHolder.folderIcon.setImageResource(R.drawable.default_img_sm);
					folderHolder.stickyIcon.setVisibility(4);
					folderHolder.homeIcon.setVisibility(4);
					folderHolder.menuButton.setVisibility(0);
				}
				// A plain prefix match: with currentPath "/sdcard/Music/a.mp3", the row
				// "/sdcard/Music" shows the indicator and "/sdcard/Podcasts" does not.
				if (this.currentPath == null || !this.currentPath.startsWith(path)) {
				    folderHolder.playIndicator.setVisibility(4);
				} else {
				    folderHolder.playIndicator.setVisibility(View.VISIBLE);
				}
			}
			// With no selection list the row's selected state is not touched.
			if (this.selectedPositions != null) {
			    folderHolder.itemView.setSelected(this.selectedPositions.contains(i));
			}
			// New listeners are made per bind so the menu listener holds this row's holder.
			folderHolder.menuButton.setOnClickListener(new FileMenuClickListener(this, folderHolder));
			folderHolder.stickyIcon.setOnClickListener(new StickyDirClickListener(this));
			folderHolder.homeIcon.setOnClickListener(new MediaScanClickListener(this));
		} catch (Exception ignored) {
		    
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FolderViewHolder(CompatUtils.inflate(parent, R.layout.row_folder, parent, false));
	}
}
