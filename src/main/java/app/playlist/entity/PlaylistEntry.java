package app.playlist.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One song of a playlist (table t_mu_plst_det). A song stands at most once in a playlist, and its
 * rows go with the playlist (ON DELETE CASCADE).
 */
@Entity(tableName = "t_mu_plst_det",
        foreignKeys = @ForeignKey(entity = AlbumEntry.class, parentColumns = "id", childColumns = "playlist_id", onDelete = ForeignKey.CASCADE),
        indices = {@Index(value = {"playlist_id", "song_id"}, unique = true), @Index("playlist_id")})
public class PlaylistEntry {
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "playlist_id")
    public long playlistId;

    @ColumnInfo(name = "song_id")
    public long songId;

    public long duration;

    @ColumnInfo(name = "album_id")
    public long albumId;

    public String artist;

    public String path;

    public String title;

    public int sortOrder;

    public PlaylistEntry(long playlistId, long songId, long duration, long albumId, String artist, String path, String title, int sortOrder) {
        this.playlistId = playlistId;
        this.songId = songId;
        this.duration = duration;
        this.albumId = albumId;
        this.artist = artist;
        this.path = path;
        this.title = title;
        this.sortOrder = sortOrder;
    }
}
