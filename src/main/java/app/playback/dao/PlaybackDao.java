/*
 * Declares the Room queries over two tables: table_audbook keeps an audiobook's resume progress
 * and last played time by songId, and table_history keeps plays with a counter, a time and a
 * suggested flag. Inserts replace rows on conflict. Reads return the newest, most played or
 * suggested rows, up to a limit the caller gives.
 */
package app.playback.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.playlist.entity.AudioBookEntity;
import app.playlist.entity.HistoryEntity;

import java.util.List;

/**
 * Audiobook bookmarks (table_audbook) and listening history (table_history). PlaybackDaoImpl is
 * written by hand to this interface; the queries here are the ones it runs.
 */
@Dao
public interface PlaybackDao {

    //Audiobooks
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAudioBooks(AudioBookEntity... audioBookEntities);

    /**
     * Writing timePlayed together with the progress moves the book to the front of
     * getRecentAudioBooks.
     */
    @Query("UPDATE table_audbook SET progress = :progress,timePlayed =:time WHERE songId = :songId")
    void updateProgress(long songId, long progress, long time);

    @Query("DELETE FROM table_audbook WHERE songId = :songId")
    void deleteAudioBook(long songId);

    @Query("SELECT * from table_audbook order by timePlayed desc limit :limit")
    List<AudioBookEntity> getRecentAudioBooks(int limit);

    @Query("SELECT COUNT(*) from table_audbook where songId = :songId")
    int getAudioBookCount(long songId);

    @Query("SELECT progress from table_audbook where songId = :songId")
    long getProgress(long songId);

    //History
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertHistory(HistoryEntity... recentSongEntities);

    @Query("DELETE FROM table_history WHERE songId = :songId")
    void deleteHistory(long songId);

    /**
     * Only rows with isSuggested = 1 reach getSuggestedHistory; Room stores the boolean as 1 or 0.
     */
    @Query("UPDATE table_history SET isSuggested = :isSuggested WHERE songId = :songId")
    void setSuggested(long songId, boolean isSuggested);

    /**
     * Deletes the `limit` oldest rows (lowest ids).
     */
    @Query("DELETE FROM table_history WHERE id in (SELECT id FROM table_history order by id asc limit :limit)")
    void trimHistory(int limit);

    @Query("SELECT * from table_history order by timePlayed desc limit :limit")
    List<HistoryEntity> getRecentHistory(int limit);

    /**
     * Ties in play count go to the most recently played song.
     */
    @Query("SELECT * from table_history order by playCounter desc , timePlayed desc limit :limit")
    List<HistoryEntity> getMostPlayedHistory(int limit);

    @Query("SELECT * from table_history where isSuggested = 1 order by playCounter desc , timePlayed desc limit :limit")
    List<HistoryEntity> getSuggestedHistory(int limit);

    /**
     * PlaylistUtils.addToHistory adds one to this value and inserts the row again, so each
     * recorded play raises the count by one.
     */
    @Query("SELECT playCounter from table_history where songId =:songId")
    int getPlayCounter(long songId);

    /**
     * Compared with the history limit to work out how many rows trimHistory must remove.
     */
    @Query("SELECT COUNT(songId) from table_history")
    int getHistoryCount();
}
