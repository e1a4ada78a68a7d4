/*
 * Opens the playlist context menu for one row, first storing the row's bound position in the
 * adapter so that its onMenuItemClick acts on that playlist.
 */
package app.ui.album;

import android.view.View;
import android.widget.PopupMenu;

import com.pelnotra.player.mp3player.white.R;

public class PlaylistMenuListener implements View.OnClickListener {
    public final PlaylistAdapter adapter;
    public final int position;

    public PlaylistMenuListener(PlaylistAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Must precede the click on a menu item, which reads this position.
        adapter.selectedPosition = position;
        PopupMenu popupMenu = new PopupMenu(adapter.context, view);
        popupMenu.setOnMenuItemClickListener(adapter);
        popupMenu.inflate(R.menu.menu_context_playlst);
        popupMenu.show();
    }
}
