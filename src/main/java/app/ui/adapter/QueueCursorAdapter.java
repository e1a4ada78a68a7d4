/*
 * Shows the playback queue from a cursor, one row per track, and runs a popup menu for each track.
 * bindColumns looks up the column indexes once per cursor, and changeCursor calls it before
 * handing the cursor to the base class. bindView reads those indexes for each row and marks the
 * track whose id matches the service's current audio id. A row's menu button carries its position
 * as a tag. onClick stores that tag in clickedPosition, and onMenuItemClick moves the cursor there
 * and applies the chosen action to that track's id.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.pelnotra.player.mp3player.white.R;

import app.mediautil.MusicUtils;
import app.cursor.QueueCursor;
import app.playlist.PlaylistUtils;
import app.image.ImageLoader;

public class QueueCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public Context context;
    /**
     * Set only by changeCursor; the remove action casts it to QueueCursor.
     */
    public Cursor currentCursor;
    /**
     * The column indexes stay 0 until a non-null cursor passes through changeCursor.
     */
    public int idIndex;
    public int titleIndex;
    public int artistIndex;
    public int durationIndex;
    public int albumIdIndex;
    /**
     * Keys are cursor positions, and a true value marks that row as selected.
     */
    public final SparseBooleanArray selection;
    public SharedPreferences prefs;
    public int highlightColor = 15345408;
    /**
     * Written by onClick and read by onMenuItemClick, so a choice applies to the row whose menu
     * was opened last.
     */
    public int clickedPosition = 0;

    public static class QueueViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView playIndicator;
        public TextView durationView;
        public ImageView menuButton;
        public ImageView thumbView;
        public ImageView thumbBackground;
    }

    public QueueCursorAdapter(Context mContext, Cursor mCursor, String[] from, int[] to) {
        // Starts with no cursor; the final flag 2 is CursorAdapter's
        // FLAG_REGISTER_CONTENT_OBSERVER, so the adapter watches its cursor for content changes.
        super(mContext, R.layout.row_dragdrop_item, null, from, to, 2);
        this.context = mContext;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // With a null cursor this call sets nothing, and every index stays at 0.
        bindColumns(null);
        this.selection = new SparseBooleanArray();
    }

    public final void bindColumns(Cursor cursor) {
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of
            // these five columns.
            this.titleIndex = cursor.getColumnIndexOrThrow("title");
            this.artistIndex = cursor.getColumnIndexOrThrow("artist");
            this.durationIndex = cursor.getColumnIndexOrThrow("duration");
            this.idIndex = cursor.getColumnIndexOrThrow("_id");
            this.albumIdIndex = cursor.getColumnIndexOrThrow("album_id");
        }
    }

    /**
     * Returns one id per selection entry, in key order, or null when there is no cursor. A
     * position the cursor cannot reach yields 0 in its slot, so the array always matches the
     * selection's size. The cursor is left at the last position it moved to.
     */
    public long[] getSelectedIds() {
        Cursor c = getCursor();
        if (c == null || this.selection == null) {
            return null;
        }
        int count = this.selection.size();
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            if (c.moveToPosition(this.selection.keyAt(i))) {
                ids[i] = c.getLong(this.idIndex);
            } else {
                ids[i] = 0;
            }
        }
        return ids;
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        // newView stored this holder as the row view's tag, and newView runs before the first bind
        // of each view.
        QueueViewHolder holder = (QueueViewHolder) row.getTag();
        int pos = cursor.getPosition();
        if (this.selection != null) {
            row.setSelected(this.selection.get(pos));
        }
        holder.titleView.setText(cursor.getString(this.titleIndex));
        // Durations are in milliseconds and cut to whole seconds: 2500 gives 2, and anything under
        // 1000 gives 0 and a blank field.
        int secs = cursor.getInt(this.durationIndex) / 1000;
        if (secs == 0) {
            holder.durationView.setText("");
        } else {
            holder.durationView.setText(MusicUtils.makeTimeString(context, secs));
        }
        String artist = cursor.getString(this.artistIndex);
        holder.subtitleView.setText(artist);
        long curId = -1;
        // Without the service, or if the call throws, curId stays -1.
        if (MusicUtils.service != null) {
            try {
                curId = MusicUtils.service.getCurrentAudioId();
            } catch (Exception e) {
            }
        }
        // The adapter itself handles every menu button; the tag tells onClick which row was
        // tapped.
        holder.menuButton.setOnClickListener(this);
        holder.menuButton.setTag(pos);
        long aid = cursor.getLong(this.albumIdIndex);
        ImageLoader.getInstance().displayAlbumArt(this.prefs, aid, "content://media/external/audio/albumart/" + aid, holder.thumbView);
        holder.thumbBackground.setColorFilter(this.highlightColor);
        if (cursor.getLong(this.idIndex) == curId) {
            holder.playIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.playIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Passing the cursor already held does nothing, so the indexes are not looked up again.
        // The base changeCursor closes the cursor it replaces.
        if (cursor != this.currentCursor) {
            bindColumns(cursor);
            this.currentCursor = cursor;
            super.changeCursor(cursor);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The base class inflates row_dragdrop_item, and the holder spares bindView a findViewById
        // lookup per view on every bind.
        View view = super.newView(context, cursor, parent);
        QueueViewHolder holder = new QueueViewHolder();
        holder.titleView = view.findViewById(R.id.txt_title);
        holder.subtitleView = view.findViewById(R.id.txt_subtitle);
        holder.durationView = view.findViewById(R.id.duration);
        holder.playIndicator = view.findViewById(R.id.indi_play);
        holder.menuButton = view.findViewById(R.id.img_menu);
        holder.thumbView = view.findViewById(R.id.img_thumb);
        holder.thumbBackground = view.findViewById(R.id.img_thumb_bg);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_menu) {
            // bindView set this tag as the row's cursor position, boxed as an Integer.
            this.clickedPosition = (Integer) v.getTag();
            PopupMenu menu = new PopupMenu(this.context, v);
            menu.setOnMenuItemClickListener(this);
            menu.inflate(R.menu.menu_more_queue);
            menu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Cursor c = getCursor();
        // If the cursor is gone or can no longer reach the stored position, the choice is ignored.
        if (c == null || !c.moveToPosition(this.clickedPosition)) {
            return false;
        }
        long currentId = c.getLong(this.idIndex);
        switch (item.getItemId()) {
            case R.id.action_addtoqueue:
                MusicUtils.enqueue(this.context, new long[]{currentId}, 3);
                return true;
            case R.id.action_addtoplaylist:
                PlaylistUtils.addToPlaylist(this.context, new long[]{currentId});
                return true;
            case R.id.action_cut:
                MusicUtils.openAudioEditor(this.context, currentId);
                return true;
            case R.id.action_details:
                MusicUtils.showSongInfoDialog(this.context, currentId, false);
                return true;
            case R.id.action_edittag:
                // This item, like delete, needs the context to be an Activity; the cast throws for
                // any other context.
                MusicUtils.openTagEditor((Activity) this.context, currentId, null);
                return true;
            case R.id.action_play:
                MusicUtils.playAll(this.context, new long[]{currentId}, 0);
                return true;
            case R.id.action_playnext:
                MusicUtils.enqueue(this.context, new long[]{currentId}, 2);
                return true;
            case R.id.action_remove:
                // The item is removed from the queue cursor itself, and notifyDataSetChanged then
                // rebinds the rows from it.
                if (this.currentCursor != null) {
                    ((QueueCursor) this.currentCursor).removeItem(this.clickedPosition);
                    notifyDataSetChanged();
                }
                return true;
            case R.id.action_ringtone:
                MusicUtils.setAsRingtone(this.context, currentId);
                return true;
            case R.id.action_send:
                MusicUtils.shareSongs(this.context, new long[]{currentId}, false);
                return true;
            case R.id.action_delete:
                MusicUtils.deleteSongs((Activity) this.context, new long[]{currentId});
                return true;
            case R.id.action_preview:
                MusicUtils.showSongPreview(this.context, currentId);
                return true;
            case R.id.action_search:
                MusicUtils.searchSong(this.context, currentId, 103);
                return true;
            // Items not named above are left unhandled, so the menu can deal with them.
            default:
                return false;
        }
    }
}
