/*
 * Binds song rows from a MediaStore audio cursor into a RecyclerView, with fast-scroll letters and
 * clicks on each row's menu button. bindCursorItem reads the id, title, artist, album id, album
 * and duration from the row and then fills the views. showCombinedInfo and showArtist choose the
 * subtitle. The play indicator compares each row's id with currentSongId, which updateCurrentSong
 * refreshes from MusicUtils and the constructor calls once. Menu-button clicks go through
 * SongClickListener to the OnSongClickListener in listener, with the row's current position.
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

public class SongAdapter extends CursorRecyclerAdapter implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Adapter positions shown as selected. When the list is null, the selected state is left
     * untouched.
     */
    public final ArrayList<Integer> selectedPositions;
    public int highlightColor = 15345408;
    public OnSongClickListener listener;
    /**
     * Context used to build the duration text.
     */
    public final Context context3;
    public long currentSongId = -1;
    /**
     * Consulted only when showCombinedInfo is false: true shows the artist, false shows the album.
     */
    public boolean showArtist = true;
    /**
     * When true, the subtitle comes from MusicUtils.makeArtistAlbumLabel and showArtist is
     * ignored.
     */
    public boolean showCombinedInfo = true;
    public SharedPreferences prefs;

    public SongAdapter(Context context, Cursor cursor, ArrayList<Integer> selectedPositions) {
        super(context, null);
        this.context3 = context;
        this.selectedPositions = selectedPositions;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        updateCurrentSong();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Returns the first character, upper-cased, of column index 1 in the row at the given
        // position. A null cursor, null or empty text, or any exception gives an empty string.
        if (cursor!=null){
            try {
                cursor.moveToPosition(position);
                final String data = cursor.getString(1);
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
        final SongViewHolder vh = (SongViewHolder) holder;

        if(cursor != null) {
            // Any exception is printed and ends the bind at that step. Views not yet set then keep
            // what this recycled holder showed before.
            try {
                //setup variables
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                //use variables
                vh.menuButton.setOnClickListener(new SongClickListener(this, vh));
                if (selectedPositions!=null){
                    vh.itemView.setSelected(selectedPositions.contains(position));
                }
                vh.thumbBackground.setColorFilter(highlightColor);
                // Art is keyed by album id and by the album-art content URI with that id appended;
                // for example, album id 7 gives a URI ending in /albumart/7.
                ImageLoader.getInstance().displayAlbumArt(prefs,albumId,"content://media/external/audio/albumart/"+albumId,vh.thumbnail);
                vh.titleView.setText(title);
                CharSequence subtitle;
                // With both flags at their default of true, the subtitle is the combined label.
                // With showCombinedInfo false it is the artist alone when showArtist is true, or
                // the album alone when showArtist is false.
                if(showCombinedInfo) {
                    subtitle = MusicUtils.makeArtistAlbumLabel(artistName, albumName);

                } else {
                    subtitle = showArtist ? artistName : albumName;
                }
                vh.subtitleView.setText(subtitle);
                vh.durationView.setText(MusicUtils.makeShortTimeString(context3, duration));
                // INVISIBLE keeps the indicator's space in the row.
                if (id == currentSongId) {
                    vh.playIndicator.setVisibility(View.VISIBLE);

                } else {
                    vh.playIndicator.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only updates the field. Rows already bound keep their indicator until they are bound again.
     */
    public void updateCurrentSong() {
        currentSongId = MusicUtils.getCurrentAudioId();
    }
    /**
     * Only stores the colour. Like updateCurrentSong, it reaches rows only as they are bound
     * again.
     */
    public void setHighlightColor(int color) {
        if(highlightColor != color) {
            highlightColor = color;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = CompatUtils.inflate(parent,R.layout.row_item_track,parent,false);
        return new SongViewHolder(v);
    }

    public interface OnSongClickListener {
        /**
         * Receives the row's itemView and its adapter position when the row's menu button is
         * clicked.
         */
        void onItemClick(View v, int position);
    }

    /**
     * Finds the row views once. bind reaches them inside its try block, so a missing id ends that
     * row's bind at the failing step.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView, subtitleView;
        public final TextView durationView;
        public final ImageView thumbnail, thumbBackground, playIndicator;
        public final ImageView menuButton;

        public SongViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbBackground = itemView.findViewById(R.id.img_thumb_bg);
            titleView = itemView.findViewById(R.id.txt_title);
            subtitleView = itemView.findViewById(R.id.txt_subtitle);
            durationView = itemView.findViewById(R.id.txt_dur);
            thumbnail = itemView.findViewById(R.id.img_thumb);
            playIndicator=itemView.findViewById(R.id.indi_play);
            menuButton = itemView.findViewById(R.id.img_menu);
        }
    }
}
