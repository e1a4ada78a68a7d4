/*
 * Responds to a tap on a track row's menu icon by building an eleven-entry popup of track actions
 * from string resources, anchored to the row's menu icon. It takes the cursor of the fragment's
 * adapter, moves it to the row's current position and reads the track id from the _ID column. The
 * chosen entry is handled by SongMenuListener, which receives the fragment, that id and the cursor
 * object itself, positioned at that row when the popup opens.
 */
package app.ui.adapter;

import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.view.View;

import com.pelnotra.player.mp3player.white.R;

import app.albums.ui.DuplicatesFragment;
import app.albums.ui.SongMenuListener;
import audio.PopupMenuHelper;

/**
 * Opens the track popup. The listener must be a DuplicatesFragment and its RecyclerView's adapter a
 * TrackCursorAdapter, or the casts throw.
 */
public class TrackMenuClickListener implements View.OnClickListener {

    public final TrackCursorAdapter adapter;
    public final TrackCursorAdapter.TrackViewHolder viewHolder;

    public TrackMenuClickListener(TrackCursorAdapter adapter2, TrackCursorAdapter.TrackViewHolder viewHolder) {
        this.adapter = adapter2;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        TrackCursorAdapter.TrackActionListener listener = adapter.listener;
        if (listener != null) {
            View view = viewHolder.itemView;
            // Taken at tap time, so the cursor row matches where the row sits in the list now, not
            // where it was when bound.
            int pos = viewHolder.getAdapterPosition();

            DuplicatesFragment fragment = (DuplicatesFragment) listener;

            String[] arrayOfString = new String[] {
                    fragment.getResources().getString(R.string.play),
                    fragment.getResources().getString(R.string.playnext),
                    fragment.getResources().getString(R.string.addtoqueue),
                    fragment.getResources().getString(R.string.addtoqueueall),
                    fragment.getResources().getString(R.string.addtoplaylist),
                    fragment.getResources().getString(R.string.send),
                    fragment.getResources().getString(R.string.delete),
                    fragment.getResources().getString(R.string.cut),
                    fragment.getResources().getString(R.string.setasringtone),
                    fragment.getResources().getString(R.string.details),
                    fragment.getResources().getString(R.string.search_hint)
            };

            // The cursor comes from the fragment's RecyclerView adapter, not from the adapter this
            // listener was built with, so both must be the same adapter for the id to belong to
            // the tapped row.
            Cursor cursor = ((TrackCursorAdapter) fragment.recyclerView.getAdapter()).cursor;
            // A missing or empty cursor ends the tap without a popup, after the menu strings have
            // already been built.
            if (cursor == null || cursor.getCount() < 1) {
                return;
            }

            // Any exception while positioning is printed and ends the tap without a popup.
            try {
                cursor.moveToPosition(pos);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            cursor.getString(cursor.getColumnIndex(Media.TITLE));
            long id = cursor.getLong(cursor.getColumnIndex(Media._ID));

            PopupMenuHelper popupMenu = new PopupMenuHelper(fragment.getLifecycleActivity(),
                    view.findViewById(R.id.img_menu), arrayOfString);
            // SongMenuListener gets the shared cursor, not a copy of the row, so moving that
            // cursor elsewhere before an entry is chosen changes which row it sees.
            popupMenu.listener = new SongMenuListener(fragment, id, cursor);
            popupMenu.show();
        }
    }
}
