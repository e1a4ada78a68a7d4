/*
 * Opens the overflow popup for a row of the folder list and picks the menu by what the row's entry
 * is. The adapter's listener is cast to FolderFragment, and its entries array and hasParentEntry
 * flag map the row to a file. A directory gets a folder menu handled by FileActionListener, and
 * any other entry gets a song menu handled by FolderSongActionListener. Both menus are anchored to
 * the img_menu view under the clicked view and shown through PopupMenuHelper.
 */
package app.ui.adapter;

import android.view.View;

import com.pelnotra.player.mp3player.white.R;

import app.mediautil.MusicUtils;
import app.albums.ui.FileActionListener;
import app.albums.ui.FolderFragment;
import app.albums.ui.FolderSongActionListener;
import audio.PopupMenuHelper;

public class FileMenuClickListener implements View.OnClickListener {

    /**
     * The holder is kept, not a fixed position, so each click reads the row's adapter position as
     * it is at click time.
     */
    public final FolderAdapter folderAdapter;
    public final FolderAdapter.FolderViewHolder holder;

    public FileMenuClickListener(FolderAdapter folderAdapter, FolderAdapter.FolderViewHolder holder) {
        this.folderAdapter = folderAdapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // With no listener there is no fragment to read entries from, so the click does nothing.
        if (this.folderAdapter.listener != null) {
            int position = this.holder.getAdapterPosition();
            FolderFragment fragment = (FolderFragment) this.folderAdapter.listener;
            // Row 0 never opens a menu. When hasParentEntry is set, row 0 is the parent entry and
            // each later row sits one past its file, so position 3 reads entries[2]; without it,
            // position 3 reads entries[3].
            if (position != 0 && fragment.entries != null) {
                try {
                    if (fragment.entries[fragment.hasParentEntry ? position - 1 : position].isDirectory()) {
                        boolean included;
                        String folder = fragment.entries[fragment.hasParentEntry ? position - 1 : position].getAbsolutePath();
                        if (folder != null) {
                            // included is true when the folder is an excluded dir; then the menu
                            // offers only R.string.incld, otherwise the eight-item folder list
                            // below.
                            included = MusicUtils.isExcludedDir(fragment.getLifecycleActivity(), folder);
                        } else {
                            included = false;
                        }
                        String[] items = included ? new String[]{fragment.getLifecycleActivity().getResources().getString(R.string.incld)} : new String[]{
                                fragment.getLifecycleActivity().getResources().getString(R.string.play),
                                fragment.getLifecycleActivity().getResources().getString(R.string.playnext),
                                fragment.getLifecycleActivity().getResources().getString(R.string.addtoqueue),
                                fragment.getLifecycleActivity().getResources().getString(R.string.addtoplaylist),
                                fragment.getLifecycleActivity().getResources().getString(R.string.send),
                                fragment.getLifecycleActivity().getResources().getString(R.string.excld),
                                fragment.getLifecycleActivity().getResources().getString(R.string.delete),
                                fragment.getLifecycleActivity().getResources().getString(R.string.refresh)};
                        PopupMenuHelper menuHelper = new PopupMenuHelper(fragment.getLifecycleActivity(), view.findViewById(R.id.img_menu), items);
                        // The same flag that chose the item list goes to FileActionListener
                        // together with the folder path.
                        menuHelper.listener = new FileActionListener(fragment, included, folder);
                        menuHelper.show();
                        // Returning here keeps the song menu below from also opening for a
                        // directory.
                        return;
                    }
                    PopupMenuHelper menuHelper = new PopupMenuHelper(fragment.getLifecycleActivity(), view.findViewById(R.id.img_menu),
                            new String[]{fragment.getResources().getString(R.string.play),
                                    fragment.getResources().getString(R.string.playnext),
                                    fragment.getResources().getString(R.string.addtoqueue),
                                    fragment.getResources().getString(R.string.addtoqueueall),
                                    fragment.getResources().getString(R.string.preview),
                                    fragment.getResources().getString(R.string.addtoplaylist),
                                    fragment.getResources().getString(R.string.editag),
                                    fragment.getResources().getString(R.string.send),
                                    fragment.getResources().getString(R.string.delete),
                                    fragment.getResources().getString(R.string.cut),
                                    fragment.getResources().getString(R.string.setasringtone),
                                    fragment.getResources().getString(R.string.details),
                                    fragment.getResources().getString(R.string.add_to_book)});
                    // This listener is given the adapter position as it stands, not the entries
                    // index worked out above.
                    menuHelper.listener = new FolderSongActionListener(fragment, position);
                    menuHelper.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
