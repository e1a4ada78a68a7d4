package app.playlist.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A bookmarked song (table table_audbook): progress is the resume position in ms, timePlayed when
 * it was last stored.
 */
@Entity(tableName = "table_audbook", indices = {@Index(value = "songId", unique = true)})
public class AudioBookEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;

    // The column is named Title, not the field name.
    @ColumnInfo(name = "Title")
    public String title;

    public long songId;

    public long albumId;

    public long progress;

    public long timePlayed;

    public long duration;

    // The constructor does not set this, so new rows start with sortOrder 0.
    public int sortOrder;

    public AudioBookEntity(long songId, long albumId, String title, long progress, long timePlayed, long duration) {
        this.songId = songId;
        this.albumId = albumId;
        this.title = title;
        this.progress = progress;
        this.timePlayed = timePlayed;
        this.duration = duration;
    }
}
