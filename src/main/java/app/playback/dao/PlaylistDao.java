/*
 * Room queries for playlists (t_mu_plst: id, name, sortOrder) and their song rows (t_mu_plst_det:
 * playlist_id, song_id and their own sortOrder). Both tables keep a sortOrder column, which is
 * read with MAX and rewritten one row at a time. Name lookups and counts allow a name to be
 * checked before it is inserted.
 */
package app.playback.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.playlist.entity.AlbumEntry;
import app.playlist.entity.PlaylistEntry;

import java.util.List;

/**
 * The playlist query uses LEFT JOIN so playlists with no songs still appear. It counts playlist_id
 * rather than rows, so such a playlist reports 0 items instead of 1.
 */
@Dao
public interface PlaylistDao {

    //Playlists
    @Query("SELECT t_mu_plst.id,t_mu_plst.playlistName,t_mu_plst.sortOrder,count(playlist_id) as item_count FROM t_mu_plst LEFT JOIN t_mu_plst_det on (t_mu_plst.id = t_mu_plst_det.playlist_id) GROUP BY t_mu_plst.id ORDER BY t_mu_plst.sortOrder")
    List<AlbumEntry> getPlaylistsWithCounts();

    //Playlist
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertPlaylists(AlbumEntry... lastadEntry);

    @Query("SELECT id FROM t_mu_plst WHERE playlistName =:playlistName")
    long getPlaylistIdByName(String playlistName);

    /**
     * Rows that clash with an existing key or unique constraint are skipped without error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertSongs(PlaylistEntry... playlistEntries);

    @Query("SELECT COUNT(*) FROM t_mu_plst_det WHERE playlist_id =:playlist_id AND song_id =:audioId")
    int countSongInPlaylist(long playlist_id, Long audioId);


    /**
     * An empty playlist makes MAX return NULL, which comes back as 0, the same as a playlist whose
     * highest order is 0.
     */
    @Query("SELECT MAX(sortOrder) from t_mu_plst_det WHERE playlist_id = :playlistId")
    int getMaxSongOrder(long playlistId);

    @Query("SELECT playlistName FROM t_mu_plst WHERE id =:playlistId")
    String getPlaylistName(long playlistId);

    /**
     * Names come back in table order, not in the order of the ids, and unknown ids are left out.
     */
    @Query("SELECT playlistName FROM t_mu_plst WHERE id IN(:playlistIds)")
    String[] getPlaylistNames(long[] playlistIds);

    @Query("UPDATE t_mu_plst SET playlistName = :newName WHERE id = :playlistId")
    void renamePlaylist(long playlistId, String newName);


    @Query("UPDATE t_mu_plst SET sortOrder = :order WHERE id = :Id")
    void updatePlaylistOrder(long Id, int order);


    /**
     * Id here is the detail row's own id, not song_id.
     */
    @Query("UPDATE t_mu_plst_det SET sortOrder = :order WHERE id = :Id")
    void updateSongOrder(long Id, int order);

    @Query("SELECT MAX(sortOrder) from t_mu_plst")
    int getMaxPlaylistOrder();


    @Query("SELECT COUNT(playlistName) from t_mu_plst WHERE playlistName = :playlistname")
    int countPlaylistsByName(String playlistname);


    @Query("DELETE FROM t_mu_plst WHERE id = :playlistId")
    void deletePlaylist(long playlistId);

    /**
     * This removes every row with this playlist and song pair.
     */
    @Query("DELETE FROM t_mu_plst_det WHERE playlist_id = :playlistId AND song_id=:audioId")
    void removeSongFromPlaylist(long playlistId, long audioId);

    @Delete()
    void deleteSong(PlaylistEntry songList);

    @Delete()
    void deleteSongs(List<PlaylistEntry> songList);

    /**
     * Rows from all listed playlists are merged and sorted by sortOrder alone, so they interleave.
     */
    @Query("SELECT * FROM t_mu_plst_det WHERE playlist_id IN(:playlist_id) ORDER BY sortOrder")
    List<PlaylistEntry> getSongsInPlaylists(long[] playlist_id);

    @Query("DELETE FROM t_mu_plst WHERE id IN(:playlistIds)")
    void deletePlaylists(long[] playlistIds);


}
