/*
 * Toggles the folder list's current directory as the saved STICKDPATH in the fragment's
 * preferences and then redraws the list. Clicking while the current directory is already saved
 * resets the value to "--"; otherwise the directory is stored and a toast confirms it. Either way
 * the adapter gets freshly built folder names and the fragment's selection list, then is fully
 * refreshed.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.pelnotra.player.mp3player.white.R;

import java.util.ArrayList;

import app.albums.ui.FolderFragment;

public class StickyDirClickListener implements View.OnClickListener {

    public final FolderAdapter parentMenu;

    public StickyDirClickListener(FolderAdapter parentMenu) {
        this.parentMenu = parentMenu;
    }

    @Override
    public void onClick(View view) {
        if (this.parentMenu.listener != null) {
            FolderFragment folderFragment = (FolderFragment) this.parentMenu.listener;
            if (folderFragment.theme != null) {
                // "--" is both the default when nothing is stored and the cleared value, so no
                // real path matches it.
                if (folderFragment.currentDir.getAbsolutePath().equals(folderFragment.theme.getString("STICKDPATH", "--"))) {
                    // Clearing writes with commit, which is synchronous, while setting below uses
                    // apply, which writes in the background.
                    folderFragment.theme.edit().putString("STICKDPATH", "--").commit();
                } else {
                    folderFragment.theme.edit().putString("STICKDPATH", folderFragment.currentDir.getAbsolutePath()).apply();
                    Toast.makeText(folderFragment.getLifecycleActivity(), R.string.def_dir_set, Toast.LENGTH_LONG).show();
                }
                FolderAdapter adapter = folderFragment.adapter;
                if (adapter != null) {
                    String[] names = folderFragment.buildFolderNames();
                    ArrayList<Integer> selected = folderFragment.selected;
                    // Names and selection are handed over together before a single full refresh.
                    adapter.paths = names;
                    adapter.selectedPositions = selected;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
