/*
 * Binds album rows from a MediaStore album cursor into a RecyclerView and supplies fast-scroll
 * letters. onCreateViewHolder picks a card layout or a track-row layout from useCardView.
 * bindCursorItem fills the title, subtitle, album art and play indicator from the current row. The
 * play indicator compares each row's _ID with currentAlbumId, which MusicUtils supplies once in
 * the constructor. getSectionName and getAlbumIdAt move the adapter's own cursor to a position and
 * read one column there.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import app.util.CompatUtils;
import app.mediautil.MusicUtils;
import app.image.ImageLoader;

public class AlbumAdapter2 extends CursorRecyclerAdapter implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Adapter positions shown as selected: a row is selected when its position is in this list.
     * When the list is null, bind leaves the row's selected state as it was.
     */
    public final ArrayList<Integer> selectedPositions;
    /**
     * Colour filter for the thumbnail background, applied only in the non-card layout. A new value
     * reaches rows only as they are bound again.
     */
    public int highlightColor = 15345408;
    public boolean useCardView;
    /**
     * Holds -1 until the constructor stores the playing album id. Rows compare against this
     * snapshot only when they are bound.
     */
    public long currentAlbumId = -1;
    public OnAlbumClickListener clickListener;
    public SharedPreferences prefs;


    public AlbumAdapter2(Context context, Cursor cursor, ArrayList<Integer> selectedPositions) {
        super(context, null);
        this.selectedPositions = selectedPositions;
        currentAlbumId = MusicUtils.getCurrentAlbumId();
        // Default shared preferences, passed to ImageLoader with every album art request.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Uses the row at position: "abbey road" gives "A"; a null cursor, out-of-range position,
        // empty name or failed read gives "".
        if (cursor!=null && cursor.moveToPosition(position)){
            try {
                final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                if (data!=null && data.length()>0){
                    return String.valueOf(data.charAt(0)).toUpperCase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public void bindCursorItem(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        // The cast holds because onCreateViewHolder only creates AlbumViewHolder instances.
        final AlbumViewHolder vh = (AlbumViewHolder) holder;
        if(cursor != null) {
            final String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
            final long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));

            // A new listener is set on every bind and is given this adapter and this holder, not a
            // fixed position.
            vh.menuButton.setOnClickListener(new SongMenuClickListener(this, vh));
            if(selectedPositions != null)
                vh.itemView.setSelected(selectedPositions.contains(position));

            vh.titleView.setText(albumName);
            // In the card layout the subtitle is the artist alone.
            String subtitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
            if (!useCardView) {
                // Track-row layout: the song count, a space and the songs string are appended to
                // what concatBuilder makes of the artist and three spaces. Only this layout tints
                // the thumbnail background.
                subtitle = CompatUtils.concatBuilder(subtitle, "   ")
                        .append(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)))
                        .append(" ").append(context.getString(R.string.songs)).toString();
                vh.thumbBackground.setColorFilter(highlightColor);
            }
            vh.subtitleView.setText(subtitle);
            // INVISIBLE rather than GONE keeps the indicator's space, so rows line up whether or
            // not the album is playing.
            if (albumId == currentAlbumId) {
                vh.playIndicator.setVisibility(View.VISIBLE);
            } else {
                vh.playIndicator.setVisibility(View.INVISIBLE);
            }
            // Art is requested by album id and by the album-art content URI with that id appended;
            // for example, id 42 gives a URI ending in /albumart/42.
            ImageLoader.getInstance().displayAlbumArt(prefs,albumId, "content://media/external/audio/albumart/"+albumId, vh.thumbnail);
        }
    }


    /**
     * Returns the row's _ID as a string. It returns null when the cursor is null, when the
     * position is out of range (including -1) or when the read throws. The cursor is left on that
     * row.
     */
    public String getAlbumIdAt(int position){
        String id_album=null;
        try {
            if (cursor!=null && cursor.moveToPosition(position)){
               id_album=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id_album;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // The layout is fixed per holder, so set useCardView before rows are created; bindCursorItem
        // checks the same flag for the subtitle.
        if (useCardView)
             v = CompatUtils.inflate(parent,R.layout.row_album_cardview,parent,false);
        else
             v = CompatUtils.inflate(parent,R.layout.row_item_track,parent,false);

        return new AlbumViewHolder(v);
    }

    /**
     * Declares no methods; it only types the object stored in clickListener.
     */
    public interface OnAlbumClickListener {
    }

    /**
     * Looks up the row views once per holder. bindCursorItem uses them without null checks, so
     * whichever layout is inflated must contain these ids.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView, subtitleView;
        public final ImageView thumbnail, thumbBackground, playIndicator, menuButton;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_title);
            subtitleView = itemView.findViewById(R.id.txt_subtitle);
            thumbnail = itemView.findViewById(R.id.img_thumb);
            thumbBackground = itemView.findViewById(R.id.img_thumb_bg);
            playIndicator = itemView.findViewById(R.id.indi_play);
            menuButton = itemView.findViewById(R.id.img_menu);
        }

    }
}
