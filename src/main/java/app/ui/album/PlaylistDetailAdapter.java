/*
 * Backs the song list of one playlist. It binds each PlaylistEntry to a draggable row with album
 * art, duration and a now-playing marker, supplies fast-scroll section letters, saves drag
 * reordering to the database, and runs the per-song popup actions. Each drag handle calls
 * dragListener through DragTouchListener, and each menu button stores its position in
 * selectedPosition through PlaylistDetailMenuListener before onMenuItemClick reads it. Entries
 * carry two ids: id identifies the playlist entry and is used for ordering and removal, while
 * songId identifies the audio item and is used for playback and the other actions.
 */
package app.ui.album;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CompatUtils;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.mediautil.touch.DragStartListener;
import app.mediautil.touch.ItemTouchAdapter;
import app.playlist.PlaylistUtils;
import app.playlist.entity.PlaylistEntry;

import app.image.ImageLoader;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.db.AppDatabase;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PlaylistDetailAdapter extends RecyclerView.Adapter implements PopupMenu.OnMenuItemClickListener, ItemTouchAdapter, FastScrollRecyclerView.SectionedAdapter {
    /**
     * Receives a row's holder when a touch goes down on that row's drag handle.
     */
    public final DragStartListener dragListener;
    public final SparseBooleanArray selectedItems;
    public Context context;
    public ArrayList<PlaylistEntry> songs;
    /**
     * Audio id compared with each entry's songId to decide where the playing marker shows. It
     * changes only through updateCurrentId.
     */
    public long currentPlayingId;
    public int selectedPosition = 0;
    public int highlightColor = 15345408;

    public PlaylistDetailAdapter(Context context, DragStartListener dragStartListener) {
        this.dragListener = dragStartListener;
        this.context = context;
        context.getSharedPreferences("localpref", Context.MODE_PRIVATE);

        selectedItems = new SparseBooleanArray();
        // Reads the current id without rebinding, since no rows are bound yet.
        updateCurrentId(false);
    }

    /**
     * Does nothing when the service is not bound. With full set, it rebinds every row so the
     * marker moves to the new track. If the lookup throws, the exception is printed and the
     * previous id is kept.
     */
    public void updateCurrentId(boolean full) {
        if (MusicUtils.service != null) {
            try {
                currentPlayingId = MusicUtils.getCurrentAudioId();
                if (full) {
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new DetailViewHolder(CompatUtils.inflate(parent, R.layout.row_dragdrop_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DetailViewHolder holder = (DetailViewHolder) viewHolder;
        if (selectedItems != null) {
            holder.itemView.setSelected(selectedItems.get(i));
        }

        holder.title.setText(songs.get(i).title);
        holder.subtitle.setText(songs.get(i).title);
        holder.duration.setText(MusicUtils.makeTimeString(context, songs.get(i).duration / 1000));

        String artUri = "content://media/external/audio/albumart/";
        ImageLoader.getInstance().displayImage(CompatUtils.newBuilder(artUri).append(songs.get(i).albumId).toString(), holder.thumb, MediaUtils.cornerOptions);
        holder.thumbBackground.setColorFilter(highlightColor);
        holder.menuButton.setOnClickListener(new PlaylistDetailMenuListener(this, i));

        // INVISIBLE keeps the indicator's space, so rows do not shift when the playing track
        // changes.
        if (currentPlayingId == songs.get(i).songId) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.playingIndicator.setVisibility(View.INVISIBLE);
        }

        // A new listener on every bind ties the handle to this holder, so a recycled view starts a
        // drag for the holder it is now bound to.
        holder.dragHandle.setOnTouchListener(new DragTouchListener(this, holder));
    }

    @Override
    public String getSectionName(int position) {
        try {
            if (songs != null && songs.get(position) != null) {
                // Takes the last path segment of the title and returns its first character in
                // upper case; for example, "music/abc.mp3" gives "A". Empty names, null entries
                // and any exception, such as an out-of-range position, give "".
                String name = new File(songs.get(position).title).getName();
                if (name != null && name.length() > 0) {
                    return String.valueOf(name.charAt(0)).toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onItemDrop(int i, int i1) {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemDismiss(int itemPosition) {
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Same swap as the playlist list, but on playlist entries via updateSongOrder: the two
        // entries exchange sortOrder in the database and in memory, then trade places in the list.
        long idFrom = songs.get(fromPosition).id;
        long idTo = songs.get(toPosition).id;
        int i = songs.get(fromPosition).sortOrder;
        int i2 = songs.get(toPosition).sortOrder;

        AppDatabase.getInstance(context).playlistDao().updateSongOrder(idFrom, i2);
        AppDatabase.getInstance(context).playlistDao().updateSongOrder(idTo, i);
        songs.get(fromPosition).sortOrder = i2;
        songs.get(toPosition).sortOrder = i;
        Collections.swap(songs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Read before the switch because every action except remove works on the song's audio id.
        long id = songs.get(selectedPosition).songId;
        switch (item.getItemId()) {
            case R.id.action_remove:
                PlaylistEntry plsItem = songs.get(selectedPosition);
                // Deletes the entry from the playlist in the database and announces it with the
                // string event "playslschnged". The songs list itself is not changed here.
                AppDatabase.getInstance(context).playlistDao().deleteSong(plsItem);
                EventBus.getDefault().post("playslschnged");
                return true;
            case R.id.action_play:
                MusicUtils.playAll(context, new long[]{id}, 0);
                return true;
            case R.id.action_playnext:
                MusicUtils.enqueue(
                        context, new long[]{id}, 2);
                return true;
            case R.id.action_addtoqueue:
                MusicUtils.enqueue(
                        context,
                        new long[]{id},
                        3);
                return true;

            case R.id.action_preview:
                MusicUtils.showSongPreview(context, id);
                return true;

            case R.id.action_addtoplaylist:
                PlaylistUtils.addToPlaylist(context, new long[]{id});
                return true;

            case R.id.action_details:
                MusicUtils.showSongInfoDialog(context, id, false);
                return true;

            case R.id.action_search:
                MusicUtils.searchSong(context, id, 103);
                return true;

            case R.id.action_ringtone:
                MusicUtils.setAsRingtone(context, id);
                return true;

            case R.id.action_cut:
                MusicUtils.openAudioEditor(context, id);
                return true;

            case R.id.action_send:
                MusicUtils.shareSongs(context, new long[]{id}, false);
                return true;

            case R.id.action_delete:
                // The context must be an Activity here, or the cast throws.
                MusicUtils.deleteSongs((Activity) context, new long[]{id});
                return true;
        }
        // Reached for menu ids not listed above.
        return false;
    }

    /**
     * Holds the views found once per inflated row_dragdrop_item; the drag handle is the view with
     * id icon.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder {
        public final TextView title, subtitle, duration;
        public final ImageView thumb;
        public final ImageView playingIndicator;
        public final ImageView menuButton;
        public final ImageView dragHandle;
        public final ImageView thumbBackground;

        public DetailViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_title);
            subtitle = (TextView) view.findViewById(R.id.txt_subtitle);

            duration = (TextView) view.findViewById(R.id.duration);
            menuButton = (ImageView) view.findViewById(R.id.img_menu);
            dragHandle = (ImageView) view.findViewById(R.id.icon);

            thumb = (ImageView) view.findViewById(R.id.img_thumb);
            thumbBackground = (ImageView) view.findViewById(R.id.img_thumb_bg);
            playingIndicator = (ImageView) view.findViewById(R.id.indi_play);
        }
    }
}
