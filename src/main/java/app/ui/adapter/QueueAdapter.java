/*
 * Shows the play queue in a list backed by a cursor with title, artist, duration, _id and album id
 * columns. The constructor starts without a cursor; changeCursor looks up the column indices
 * before handing each new cursor to the base class, so binding relies on changeCursor having run
 * first. Each row shows album art, a duration string and a play indicator for the song the
 * playback service reports as current. Tapping a row's menu icon stores that row's position in
 * menuPosition, and the popup's item handler later reads the song id at that position to preview,
 * play, enqueue, remove, delete or share it.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.cursor.QueueCursor;
import app.playlist.PlaylistUtils;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.widgets.randomVisual;

import app.image.ImageLoader;

public class QueueAdapter extends SimpleCursorAdapter implements View.OnClickListener, PopupMenu.OnMenuItemClickListener{
    /**
     * Last cursor given to changeCursor; the remove action casts it to QueueCursor, so it must be
     * one when that action is used.
     */
    public Cursor queueCursor;
    /**
     * Written by onClick and read by onMenuItemClick, so it belongs to the most recently opened
     * popup.
     */
    public int menuPosition = 0;

    /**
     * Filled in by setColumnIndices; they stay 0 until a non-null cursor arrives.
     */
    public int titleColumn;
    public int durationColumn, artistColumn;
    
    public int idColumn;
    public int albumIdColumn;
    
    public int tintColor = 0xEA2700;
    public SharedPreferences prefs;
    /**
     * Positions shown as selected; bindView paints their background with MediaUtils.overlayColor.
     * Nothing in this class adds entries.
     */
    public final SparseBooleanArray selectedItems;

    public QueueAdapter(Context context, Cursor cursor, String[] from, int[] to) {
        // The base starts with no cursor; FLAG_REGISTER_CONTENT_OBSERVER has it watch each later
        // cursor for content changes.
        super(context, R.layout.row_dragdrop_item_vandi, null, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        // With null this sets nothing, leaving every index at 0.
        setColumnIndices(null);
        selectedItems = new SparseBooleanArray();
    }

    /**
     * getColumnIndexOrThrow makes a cursor lacking any of the five columns throw
     * IllegalArgumentException; null keeps the current indices.
     */
    public final void setColumnIndices(Cursor cursor) {
        if (cursor != null) {
            titleColumn = cursor
                    .getColumnIndexOrThrow(AudioColumns.TITLE);

            artistColumn = cursor
                    .getColumnIndexOrThrow(AudioColumns.ARTIST);
            durationColumn = cursor
                    .getColumnIndexOrThrow(AudioColumns.DURATION);
            idColumn = cursor
                    .getColumnIndexOrThrow(AudioColumns._ID);
            albumIdColumn = cursor.getColumnIndexOrThrow(AudioColumns.ALBUM_ID);
            
            
        }
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        QueueViewHolder qvh = (QueueViewHolder) view.getTag();
        // The row position keys both the selection lookup and the menu tag.
        final int position = cursor.getPosition();
        
        if(selectedItems!=null)
            view.setBackgroundColor(selectedItems.get(position)? MediaUtils.overlayColor : Color.TRANSPARENT);
        
        qvh.titleView.setText(cursor.getString(titleColumn));
        
            // Durations are in milliseconds: 185000 becomes 185 seconds for makeTimeString, and
            // anything under 1000 gives 0 and a blank field.
            int secs = cursor.getInt(durationColumn) / 1000;
            if (secs == 0) {
                qvh.durationView.setText("");
            } else {
                qvh.durationView.setText(MusicUtils.makeTimeString(context, secs));
            }

            final String artistName = cursor.getString(artistColumn);
            qvh.artistView.setText(artistName);
        
            qvh.menuView.setOnClickListener(this);
            // The tag carries the row position to onClick, which copies it into menuPosition.
            qvh.menuView.setTag(position);

        // Stays -1 when there is no service or the call fails.
        long currentId = -1;
        if (MusicUtils.service != null) {
            try {
                currentId = MusicUtils.service.getCurrentAudioId(); 
            } catch (RemoteException e) {

            }
        }
        final long albumId = cursor.getLong(albumIdColumn);
        final String albumUri = "content://media/external/audio/albumart/"+albumId;

        final ImageLoader loader = ImageLoader.getInstance();
        loader.displayAlbumArt(prefs, albumId, albumUri, qvh.thumbView);

        qvh.thumbBackgroundView.setColorFilter(tintColor);
         
            // Rows match by _id, so every row holding the current song shows the indicator.
            if (cursor.getLong(idColumn) == currentId) {
                qvh.playIndicator.paint.setColor(tintColor);
                qvh.playIndicator.invalidate();
                qvh.playIndicator.setVisibility(View.VISIBLE);
                boolean isPlaying = false;
                if (MusicUtils.service != null) {
                    try {
                        isPlaying = MusicUtils.service.isPlaying();
                    } catch (Exception ignored) {
                    }
                }
                if(isPlaying) {
                    // Removing before posting leaves a single pending tick when a playing row is
                    // bound again.
                    qvh.playIndicator.removeCallbacks(qvh.playIndicator.tickRunnable);
                    qvh.playIndicator.post(qvh.playIndicator.tickRunnable); 
                } else
                    qvh.playIndicator.removeCallbacks(qvh.playIndicator.tickRunnable);
               
            } else {
                qvh.playIndicator.setVisibility(View.INVISIBLE);
            }
       
        
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
        // Passing the same cursor again does nothing; otherwise the base changeCursor closes the
        // previous cursor, so callers must not use it afterwards.
        if (cursor != queueCursor) {
            setColumnIndices(cursor);
            queueCursor = cursor;
            super.changeCursor(queueCursor);
        }
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The base inflates the row layout; the holder caches the child views in the tag so
        // bindView avoids repeated lookups.
        View v = super.newView(context, cursor, parent);
        QueueViewHolder qvh = new QueueViewHolder();
        qvh.titleView = (TextView)v.findViewById(R.id.line1);
        qvh.artistView = (TextView)v.findViewById(R.id.line2);
        qvh.durationView = (TextView)v.findViewById(R.id.duration);
        qvh.playIndicator = (randomVisual)v.findViewById(R.id.play_indicator);
        qvh.menuView = (ImageView)v.findViewById(R.id.img_menu);
        qvh.thumbView = (ImageView)v.findViewById(R.id.img_thumb);
        qvh.thumbBackgroundView = (ImageView)v.findViewById(R.id.img_thumb_bg);
        v.setTag(qvh);
        return v;
    }
    
    @Override
    public void onClick(View v) {
        Integer pos;
        // Only the menu icon has this adapter as its click listener, through bindView.
        switch (v.getId()) {
            case R.id.img_menu:
                pos = (Integer) v.getTag();
                menuPosition = pos;
                
                PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(this);
                menu.inflate(R.menu.menu_more_queue);
                menu.show();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Cursor c = getCursor();

        if (c == null) {
            return false;
        }

        // Returns false when the stored row no longer exists, for example after the queue shrank
        // while the popup was open.
        if (!c.moveToPosition(menuPosition)) {
            return false;
        }


        long songId = c.getLong(idColumn);
        switch (item.getItemId()) {

            case R.id.action_preview :
                MusicUtils.showSongPreview(mContext, songId);
                return true;

            case R.id.action_details :
                MusicUtils.showSongInfoDialog(mContext,songId,false);
                return true;

            case R.id.action_remove : // remove from queue
                // A one-element array of positions, removed in order by the loop below.
                final int[] toDrop = new int[1];
               toDrop[0] = menuPosition;

                if(queueCursor!=null) {
                    QueueCursor cursor =(QueueCursor) queueCursor;
                    for (int i = 0; i < toDrop.length; i++) {
                        cursor.removeItem(toDrop[i]);
                    }
                    // Redraws the list from the cursor after removeItem.
                    notifyDataSetChanged();
                }

                return true;

            case R.id.action_play :
                MusicUtils.playAll(mContext,new long[]{
                        songId
                },0);
                return true;

            case R.id.action_playnext :
                // Play next and add to queue differ only in the value passed to enqueue.
                MusicUtils.enqueue(mContext,new long[]{
                        songId
                }, 2);
                return true;

            case R.id.action_addtoqueue :
                MusicUtils.enqueue(mContext,new long[]{
                        songId
                }, 3);
                return true;

            case R.id.action_addtoplaylist :
                PlaylistUtils.addToPlaylist(mContext,new long[]{
                        songId
                });
                return true;

            case R.id.action_search :
                MusicUtils.searchSong(mContext,songId,103);
                return true;

            case R.id.action_ringtone :
                MusicUtils.setAsRingtone(mContext,songId);
                return true;

            case R.id.action_cut:
                MusicUtils.openAudioEditor(mContext,songId);
                return true;

            case R.id.action_delete: // delete

                // mContext is cast here, so this action needs the adapter to be built with an
                // Activity.
                MusicUtils.deleteSongs((Activity) mContext,new long[] {
                    songId
                } );
return true;
                
            case R.id.action_send:

                MusicUtils.shareSongs(mContext,new long[]{
                        songId
                },false);

                return true;

        }
        return false;
    }

    public static class QueueViewHolder {
        public TextView titleView;
        public TextView artistView;
        public ImageView menuView;
        public randomVisual playIndicator;
        public ImageView thumbView;
        public ImageView thumbBackgroundView;
        public TextView durationView;
     
     }
}
