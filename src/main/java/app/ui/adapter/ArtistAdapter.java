/*
 * Binds artist rows from a MediaStore artist cursor into a RecyclerView and gives fast-scroll
 * letters from artist names. Each row shows the name, a line with track and album counts, a tinted
 * thumbnail background and a play indicator. The indicator compares the row's _ID with
 * currentArtistId, which MusicUtils supplies once in the constructor. getArtistIdAt lets
 * ArtistMenuListener turn an adapter position back into an artist id by moving the adapter's
 * cursor.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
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

public class ArtistAdapter extends CursorRecyclerAdapter implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Applied to the thumbnail background of every row at bind time.
     */
    public int highlightColor = 15345408;
    /**
     * ArtistMenuListener reads this when the button is clicked, and a null value makes the menu
     * button do nothing. When it is set, it must be an ArtistFragment, because that listener casts
     * it.
     */
    public OnArtistClickListener listener;
    public final Context context;
    public final ArrayList<Integer> selectedPositions;
    /**
     * Snapshot taken in the constructor; rows compare against it only when bound.
     */
    public long currentArtistId = -1;


    public ArtistAdapter(Context context, Cursor cursor, ArrayList<Integer> selectedPositions) {
        super(context, null);
        this.context =context;
        this.selectedPositions = selectedPositions;
        currentArtistId = MusicUtils.getCurrentArtistId();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Moves the cursor to the position: "beatles" gives "B"; a null cursor, out-of-range
        // position, empty name or failed read gives "".
        if (cursor!=null && cursor.moveToPosition(position)){
            try {
                final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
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
        // The cast holds because onCreateViewHolder only returns ArtistViewHolder.
        final ArtistViewHolder vh = (ArtistViewHolder) holder;
        if(cursor != null) {
            // When the list is null, the row's selected state is not touched.
            if(selectedPositions != null)
                vh.itemView.setSelected(selectedPositions.contains(position));

            vh.thumbBackground.setColorFilter(highlightColor);
            // A new ArtistMenuListener is set on each bind. It looks up the row position when
            // clicked, not now.
            vh.menuButton.setOnClickListener(new ArtistMenuListener(this, vh));
            vh.nameView.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST)));
            // Builds the track count, a space, the songs string, three spaces, the album count, a
            // space and the album string. For example, 12 tracks and 3 albums give 12, the songs
            // string, then 3 and the album string.
            vh.trackCountView.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS))+" "+context.getString(R.string.songs)+"   "+cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS))+" "+
                    context.getString(R.string.album));

            // INVISIBLE keeps the indicator's space in the row.
            if (cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)) == currentArtistId) {
                vh.playIndicator.setVisibility(View.VISIBLE);
            } else {
                vh.playIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the row's _ID as a string. It returns null if the cursor is null, the position is
     * out of range (for example -1) or the read throws. The cursor is left on that row.
     */
    public String getArtistIdAt(int position){
        String id=null;
        try {
            if (cursor!=null && cursor.moveToPosition(position)){
                id=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every artist row uses the row_artist layout.
        final View v = CompatUtils.inflate(parent,R.layout.row_artist,parent,false);
        return new ArtistViewHolder(v);
    }

    /**
     * Declares no methods; ArtistMenuListener casts the stored object to ArtistFragment.
     */
    public interface OnArtistClickListener {
    }

    /**
     * Finds the row views once. bind uses them without null checks, so row_artist must contain
     * each id.
     */
    public static class ArtistViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView, trackCountView;
        public final ImageView thumbBackground, menuButton, playIndicator;

        public ArtistViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_artist);
            trackCountView = itemView.findViewById(R.id.txt_no_track);
            thumbBackground = itemView.findViewById(R.id.img_thumb_bg);
            menuButton = itemView.findViewById(R.id.img_menu);
            playIndicator = itemView.findViewById(R.id.indi_play);
        }
    }
}
