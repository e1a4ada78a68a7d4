package app.playlist.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One played song (table table_history): when it was last played and how often.
 */
@Entity(tableName = "table_history", indices = {@Index(value = "songId", unique = true)})
public class HistoryEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long songId;

    public long timePlayed;

    public int playCounter;

    public int sortOrder;

    public boolean isSuggested;

    public HistoryEntity(long songId, long timePlayed, int playCounter) {
        this.songId = songId;
        this.timePlayed = timePlayed;
        this.playCounter = playCounter;
    }
}
