package app.playlist.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One user playlist (table t_mu_plst). songCount is filled by the playlist list query's
 * count(...) as item_count; stored rows keep 0 there.
 */
@Entity(tableName = "t_mu_plst", indices = {@Index(value = "playlistName", unique = true)})
public class AlbumEntry {
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "playlistName")
    public String name;

    public int sortOrder;

    @ColumnInfo(name = "item_count")
    public int songCount;

    public AlbumEntry(String name, int sortOrder) {
        this.name = name;
        this.sortOrder = sortOrder;
    }
}
