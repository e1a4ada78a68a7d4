/*
 * RecyclerView adapter for a mixed list of songs, albums, artists and String headers.
 * getItemViewType maps each item's class to a code: 99 song, 101 album, 100 artist, 108 header and
 * 109 anything else. onCreateViewHolder and onBindViewHolder both choose by that code. The current
 * album, artist and track ids are read once in the constructor and decide which rows show the play
 * indicator. Row clicks play a song or, inside Activity_search, open an artist or album sub-page,
 * and overflow clicks go to the menu listeners.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.mediautil.MusicUtils;
import app.model.AlbumInfo;
import app.model.ArtistInfo;
import app.model.SongInfo;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.Activity_search;
import app.image.ImageLoader;

import java.util.Collections;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty immutable list. A null value is counted as zero rows by getItemCount.
     */
    public List items = Collections.emptyList();
    /**
     * The constructor replaces -1 with the current playback ids. A row shows the play indicator
     * when its id equals the matching field.
     */
    public long currentAlbumId = -1;
    public long currentArtistId = -1;
    public long currentTrackId = -1;
    /**
     * Color int passed to setColorFilter on the thumbnail background of each bound song, artist
     * and album row.
     */
    public int highlightColor = 15345408;
    public Context context;
    public SharedPreferences preferences;

    public MediaListAdapter(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.currentAlbumId = MusicUtils.getCurrentAlbumId();
        this.currentArtistId = MusicUtils.getCurrentArtistId();
        this.currentTrackId = MusicUtils.getCurrentAudioId();
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list returns 109, the fallback code that onCreateViewHolder maps to the track row
        // layout.
        if (this.items == null) {
            return 109;
        }
        // The instanceof chain decides the row type. An item of any other class falls through to
        // 109, and the default case of onBindViewHolder leaves that row unbound.
        if (this.items.get(position) instanceof SongInfo) {
            return 99;
        }
        if (this.items.get(position) instanceof AlbumInfo) {
            return 101;
        }
        if (this.items.get(position) instanceof ArtistInfo) {
            return 100;
        }
        if (this.items.get(position) instanceof String) {
            return 108;
        }
        return 109;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        MediaViewHolder mediaHolder = (MediaViewHolder) holder;
        int itemViewType = getItemViewType(pos);
        switch (itemViewType) {
            case 99:
                SongInfo currentItem = (SongInfo) items.get(pos);
                mediaHolder.titleView.setText(currentItem.title);
                mediaHolder.subtitleView.setText(MusicUtils.makeArtistAlbumLabel(currentItem.artist, currentItem.album));
                mediaHolder.thumbBgView.setColorFilter(highlightColor);
                ImageLoader.getInstance().displayAlbumArt(this.preferences, currentItem.albumId, new StringBuilder("content://media/external/audio/albumart/").append(currentItem.albumId).toString(), mediaHolder.thumbView);
                if (currentItem.id == currentTrackId) {
                    // 0 and 4 are View.VISIBLE and View.INVISIBLE. INVISIBLE keeps the indicator's
                    // space, so row text does not shift.
                    mediaHolder.playIndicator.setVisibility(0);
                } else {
                    mediaHolder.playIndicator.setVisibility(4);
                }
                // A new listener is set on every bind, so the menu uses the position of this bind.
                mediaHolder.menuView.setOnClickListener(new TrackPopupMenuListener(this, pos));
                return;
            case 100:
                ArtistInfo artistInfo = (ArtistInfo) items.get(pos);
                mediaHolder.titleView.setText(artistInfo.artistName);
                // Each count is followed by a space and a label, so an albumCount of 3 gives "3 "
                // plus the album string. The merge_string format then receives the album text
                // first and the song text second.
                String albums = artistInfo.albumCount + " " + this.context.getString(R.string.album);
                String songs = artistInfo.songCount + " " + this.context.getString(R.string.songs);
                mediaHolder.thumbBgView.setColorFilter(highlightColor);
                mediaHolder.subtitleView.setText(String.format(this.context.getResources().getString(R.string.merge_string), albums, songs));
                if (artistInfo.artistId == currentArtistId) {
                    mediaHolder.playIndicator.setVisibility(0);
                } else {
                    mediaHolder.playIndicator.setVisibility(4);
                }
                // false tells AlbumMenuClickListener to read this row as ArtistInfo and collect
                // the artist's songs.
                mediaHolder.menuView.setOnClickListener(new AlbumMenuClickListener(this, false, pos));
                return;
            case 101:
                AlbumInfo albumInfo = (AlbumInfo) items.get(pos);
                mediaHolder.titleView.setText(albumInfo.albumName);
                mediaHolder.subtitleView.setText(albumInfo.artist);
                mediaHolder.thumbBgView.setColorFilter(highlightColor);
                ImageLoader.getInstance().displayAlbumArt(this.preferences, albumInfo.albumId, new StringBuilder().append("content://media/external/audio/albumart/").append(albumInfo.albumId).toString(), mediaHolder.thumbView);
                if (albumInfo.albumId == currentAlbumId) {
                    mediaHolder.playIndicator.setVisibility(0);
                } else {
                    mediaHolder.playIndicator.setVisibility(4);
                }
                // true selects the AlbumInfo cast and the album song lookup in the menu listener.
                mediaHolder.menuView.setOnClickListener(new AlbumMenuClickListener(this, true, pos));
                return;
            case 108:
                // Header rows use only titleView; the other holder views are never touched for
                // code 108.
                mediaHolder.titleView.setText((String) items.get(pos));
                return;
            default:
                return;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Every code except 108 inflates the same row_item_track layout, so song, artist, album
        // and unknown rows share one holder shape.
        switch (type) {
            case 99:
                return new MediaViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_item_track, parent, false));
            case 100:
                return new MediaViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_item_track, parent, false));
            case 101:
                return new MediaViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_item_track, parent, false));
            case 108:
                return new MediaViewHolder(LayoutInflater.from(this.context).inflate(R.layout.header_search, parent, false));
            default:
                return new MediaViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_item_track, parent, false));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        MediaViewHolder holder2 = (MediaViewHolder) holder;
    }

    /**
     * Shared by all row types. It looks up the row views once and registers itself as the click
     * listener for the whole row.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView thumbView;
        public ImageView menuView;
        public ImageView playIndicator;
        public ImageView thumbBgView;

        public MediaViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.txt_title);
            this.subtitleView = (TextView) view.findViewById(R.id.txt_subtitle);
            this.thumbView = (ImageView) view.findViewById(R.id.img_thumb);
            this.menuView = (ImageView) view.findViewById(R.id.img_menu);
            this.playIndicator = (ImageView) view.findViewById(R.id.indi_play);
            this.thumbBgView = (ImageView) view.findViewById(R.id.img_thumb_bg);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The holder's getItemViewType returns the code that the adapter's getItemViewType
            // gave for this row.
            switch (getItemViewType()) {
                case 99:
                    // Playback starts 100 ms later with a one-id array at index 0. The item is
                    // read when the runnable runs, using the holder's position at that moment, and
                    // any exception, such as a position no longer in the list, is only logged.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MusicUtils.playAll(MediaListAdapter.this.context, new long[]{((SongInfo) MediaViewHolder.this.getAdapter().items.get(MediaViewHolder.this.getAdapterPosition())).id}, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                    return;
                case 100:
                    // Artist and album rows open a sub-page only when the adapter's context is an
                    // Activity_search. The id and name are passed as strings together with the
                    // row's type code.
                    if (MediaListAdapter.this.context instanceof Activity_search) {
                        ((Activity_search) MediaListAdapter.this.context).showSubFragment(String.valueOf(((ArtistInfo) MediaListAdapter.this.items.get(getAdapterPosition())).artistId), 100, String.valueOf(((ArtistInfo) MediaListAdapter.this.items.get(getAdapterPosition())).artistName), null);
                        return;
                    }
                    return;
                case 101:
                    if (MediaListAdapter.this.context instanceof Activity_search) {
                        ((Activity_search) MediaListAdapter.this.context).showSubFragment(String.valueOf(((AlbumInfo) MediaListAdapter.this.items.get(getAdapterPosition())).albumId), 101, String.valueOf(((AlbumInfo) MediaListAdapter.this.items.get(getAdapterPosition())).albumName), null);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        /**
         * Lets the delayed runnable above reach the enclosing adapter's items.
         */
        final MediaListAdapter getAdapter() {
            return MediaListAdapter.this;
        }
    }
}
