/*
 * Opens the playlist-detail context menu for one row. It records the row's bound position as the
 * adapter's selectedPosition, then shows a popup whose item clicks go back to the same adapter.
 */
package app.ui.album;

import android.view.View;
import android.widget.PopupMenu;

import com.pelnotra.player.mp3player.white.R;

/**
 * This listener can be used for playlist detail view
 */
public class PlaylistDetailMenuListener implements View.OnClickListener {
    public final PlaylistDetailAdapter adapter;
    public final int position;

    public PlaylistDetailMenuListener(PlaylistDetailAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Set before the popup shows, because onMenuItemClick reads it to choose the song.
        adapter.selectedPosition = position;
        PopupMenu popupMenu = new PopupMenu(adapter.context, view);
        popupMenu.setOnMenuItemClickListener(adapter);
        popupMenu.inflate(R.menu.menu_context_playlst_det);
        popupMenu.show();
    }
}
