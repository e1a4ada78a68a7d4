/*
 * Binds a cursor of audio tracks into row_item_track rows through TrackViewHolder, each showing
 * album art, title, file path, duration and a menu icon. bindCursorItem sets the row background
 * from selectedPositions, asks ImageLoader to fill the thumbnail from the album id, and formats
 * the duration with MusicUtils. Taps on the menu icon go to the same-package
 * TrackMenuClickListener. That listener reads this adapter's listener field and, through the
 * fragment it holds, the cursor of the fragment's own adapter.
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

import java.util.ArrayList;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.util.CompatUtils;
import app.image.ImageLoader;

/**
 * Reads the title by index (1); ALBUM_ID, the subtitle (the song's path) and the duration are
 * looked up by name.
 */
public class TrackCursorAdapter extends CursorRecyclerAdapter {

    /**
     * Not read in this class; TrackMenuClickListener checks it on each tap and ignores the tap
     * while it is null.
     */
    public TrackActionListener listener;

    public SharedPreferences prefs;
    public final Context context;
    /**
     * Adapter positions of selected rows, shared with the caller; when null, the row background is
     * never set.
     */
    public final ArrayList<Integer> selectedPositions;

    public int highlightColor = 0xEA2700;

    public TrackCursorAdapter(Context context, Cursor c, ArrayList<Integer> selectedPositions) {
        super(context, null);
        this.context = context;
        this.selectedPositions = selectedPositions;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void bindCursorItem(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        TrackViewHolder viewHolder = (TrackViewHolder) holder;
        if (cursor != null) {
            viewHolder.menuButton.setOnClickListener(new TrackMenuClickListener(
                    TrackCursorAdapter.this, viewHolder));
            // selected rows are highlighted with the overlay color
            if (selectedPositions != null) {
                // Both branches set a color, so a recycled row that was selected loses its
                // highlight; 0 is fully transparent.
                viewHolder.itemView.setBackgroundColor(selectedPositions.contains(position)
                        ? MediaUtils.overlayColor
                        : 0);
            }
            // getColumnIndex gives -1 if the cursor lacks ALBUM_ID, so the query behind the cursor
            // must include it; the same holds for DATA and DURATION below.
            long mId = cursor.getLong(cursor.getColumnIndex(Media.ALBUM_ID));
            final String albumArtUri = "content://media/external/audio/albumart/" + mId;
            ImageLoader.getInstance().displayAlbumArt(prefs, mId, albumArtUri, viewHolder.thumb);
            viewHolder.background.setColorFilter(highlightColor);
            viewHolder.title.setText(cursor.getString(1));
            viewHolder.subtitle.setText(cursor.getString(cursor.getColumnIndex(Media.DATA)));
            // Lets a long file path wrap onto at most four lines.
            viewHolder.subtitle.setMaxLines(4);
            // MediaStore keeps DURATION in milliseconds; makeShortTimeString turns it into the
            // display text, using the context.
            viewHolder.duration.setText(MusicUtils
                    .makeShortTimeString(context, cursor.getLong(cursor.getColumnIndex(Media.DURATION))));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = CompatUtils.inflate(parent, R.layout.row_item_track, parent, false);
        return new TrackViewHolder(view);
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {

        public final ImageView background;
        public final TextView title;
        public final TextView subtitle;
        public final TextView duration;
        public final ImageView thumb;
        public final ImageView menuButton;

        public TrackViewHolder(View itemView) {
            super(itemView);

            // This row uses img_thumb_bg, not the img_thumb_background id of the album row, so the
            // two layouts cannot be swapped between the adapters.
            background = (ImageView) itemView.findViewById(R.id.img_thumb_bg);
            title = (TextView) itemView.findViewById(R.id.txt_title);
            subtitle = (TextView) itemView.findViewById(R.id.txt_subtitle);
            duration = (TextView) itemView.findViewById(R.id.txt_dur);
            thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            menuButton = (ImageView) itemView.findViewById(R.id.img_menu);

        }

    }

    /**
     * Marker interface with no methods. TrackMenuClickListener casts it to DuplicatesFragment.
     */
    public static interface TrackActionListener {}
}
