/*
 * Binds album rows from a cursor into a RecyclerView list, inflating row_item_cutter rows and
 * filling each through AlbumViewHolder. bindCursorItem reads the title and subtitle by column
 * index (1 and 2) and the album id by column name. It then hands the album id and its media-store
 * album-art URI to ImageLoader to fill the thumbnail. The menu icon opens no menu of its own: it
 * forwards to a long click on the whole row, so the row's long-click handling also serves the
 * icon.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.R;

import app.util.CompatUtils;
import app.image.ImageLoader;

public class AlbumCursorAdapter extends CursorRecyclerAdapter {

    /**
     * Default shared preferences, loaded once in the constructor and passed to ImageLoader on
     * every bind.
     */
    public SharedPreferences prefs;
    public int highlightColor = 0xEA2700;

    public AlbumCursorAdapter(Context context, Cursor c) {
        super(context, null);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void bindCursorItem(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        // The cast holds because onCreateViewHolder below only ever builds AlbumViewHolder.
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        if (cursor != null) {
            // A new forwarder is attached on each bind, replacing the one left from the holder's
            // previous row when it is recycled.
            viewHolder.menuButton.setOnClickListener(new LongClickForwarder(
                    AlbumCursorAdapter.this, viewHolder));
            viewHolder.title.setText(cursor.getString(1));
            viewHolder.subtitle.setText(cursor.getString(2));
            viewHolder.background.setColorFilter(highlightColor);
            // getColumnIndex gives -1 when the cursor has no ALBUM_ID column, so the cursor's
            // query must include it.
            long mId = cursor.getLong(cursor.getColumnIndex(Media.ALBUM_ID));

            final String albumArtUri = "content://media/external/audio/albumart/" + mId;
            ImageLoader.getInstance().displayAlbumArt(prefs, mId, albumArtUri, viewHolder.thumb);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = CompatUtils.inflate(parent, R.layout.row_item_cutter, parent, false);
        return new AlbumViewHolder(view);
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public final ImageView background;
        public final TextView title;
        public final TextView subtitle;
        public final ImageView thumb;
        public final ImageView menuButton;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            background = (ImageView) itemView.findViewById(R.id.img_thumb_background);
            title = (TextView) itemView.findViewById(R.id.txt_title);
            subtitle = (TextView) itemView.findViewById(R.id.txt_subtitle);
            thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            menuButton = (ImageView) itemView.findViewById(R.id.img_menu);
        }
    }
}
