/*
 * Runs the SQL for two tables: playlists in t_mu_plst, each with a name, a sortOrder and an
 * item_count, and their songs in t_mu_plst_det, each tied to a playlist_id and a media song_id
 * with its duration, album, artist, path, title and sortOrder. The constructor builds the
 * insertion, deletion and update statements once. Read methods acquire a RoomSQLiteQuery, bind
 * arguments, read the cursor into entities or a single value, then close the cursor and release
 * the query. Methods taking arrays of ids turn them into IN clauses with one placeholder per id.
 */
package app.playback.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.playlist.entity.AlbumEntry;
import app.playlist.entity.PlaylistEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the user playlists (t_mu_plst) and their songs (t_mu_plst_det), written by hand in
 * the way of PlaybackDaoImpl. Each write runs in its own transaction and each shared statement
 * goes back to its pool in a finally block.
 */
public final class PlaylistDaoImpl implements PlaylistDao {
  /**
   * Every statement is compiled against, and every transaction runs on, this database.
   */
  public final RoomDatabase database;

  /**
   * Writes whole AlbumEntry rows; an id of 0 inserts a new playlist, and an existing id replaces
   * that row.
   */
  public final EntityInsertionAdapter<AlbumEntry> playlistInsertionAdapter;

  public final EntityInsertionAdapter<PlaylistEntry> songInsertionAdapter;

  /**
   * Deletes song rows by their own row id, not by song_id.
   */
  public final EntityDeletionOrUpdateAdapter<PlaylistEntry> songDeletionAdapter;

  /**
   * SharedSQLiteStatement compiles its query the first time it is acquired and hands it out again
   * after each release.
   */
  public final SharedSQLiteStatement renamePlaylistStatement;

  public final SharedSQLiteStatement updatePlaylistOrderStatement;

  public final SharedSQLiteStatement updateSongOrderStatement;

  public final SharedSQLiteStatement deletePlaylistStatement;

  /**
   * Removes a song by its media id within one playlist, where songDeletionAdapter needs the row
   * id.
   */
  public final SharedSQLiteStatement removeSongStatement;

  public PlaylistDaoImpl(RoomDatabase database) {
    this.database = database;
    this.playlistInsertionAdapter = new EntityInsertionAdapter<AlbumEntry>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid; a non-zero id
        // that already exists is overwritten through OR REPLACE.
        return "INSERT OR REPLACE INTO `t_mu_plst` (`id`,`playlistName`,`sortOrder`,`item_count`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AlbumEntry value) {
        // Bind indexes follow the column order of createQuery: 1 id, 2 name, 3 sortOrder, 4
        // item_count.
        statement.bindLong(1, value.id);
        // A null name is bound as SQL NULL, since bindString does not accept null.
        if (value.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.name);
        }
        statement.bindLong(3, value.sortOrder);
        // item_count stores songCount as given; getPlaylistsWithCounts does not read this stored
        // value but counts the songs itself under the same name.
        statement.bindLong(4, value.songCount);
      }
    };
    this.songInsertionAdapter = new EntityInsertionAdapter<PlaylistEntry>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE: a song already in the playlist (unique playlist_id, song_id) is skipped.
        return "INSERT OR IGNORE INTO `t_mu_plst_det` (`id`,`playlist_id`,`song_id`,`duration`,`album_id`,`artist`,`path`,`title`,`sortOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PlaylistEntry value) {
        // As with playlists, an id of 0 becomes NULL and gets a fresh rowid; the nine binds match
        // the nine columns in order.
        statement.bindLong(1, value.id);
        statement.bindLong(2, value.playlistId);
        statement.bindLong(3, value.songId);
        statement.bindLong(4, value.duration);
        statement.bindLong(5, value.albumId);
        // Artist, path and title may be null, for instance for songs PlaylistUtils could not find
        // in the media store, so each binds NULL then.
        if (value.artist == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.artist);
        }
        if (value.path == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.path);
        }
        if (value.title == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.title);
        }
        // sortOrder places the song in its playlist; getSongsInPlaylists sorts by it.
        statement.bindLong(9, value.sortOrder);
      }
    };
    this.songDeletionAdapter = new EntityDeletionOrUpdateAdapter<PlaylistEntry>(database) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the entity must carry the row id read back from the table, as
        // getSongsInPlaylists sets it.
        return "DELETE FROM `t_mu_plst_det` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PlaylistEntry value) {
        statement.bindLong(1, value.id);
      }
    };
    this.renamePlaylistStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE t_mu_plst SET playlistName = ? WHERE id = ?";
      }
    };
    this.updatePlaylistOrderStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Sets one playlist's position among playlists; getPlaylistsWithCounts orders by this
        // column.
        return "UPDATE t_mu_plst SET sortOrder = ? WHERE id = ?";
      }
    };
    this.updateSongOrderStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Here the id is the t_mu_plst_det row id, so this reorders one entry inside its playlist.
        return "UPDATE t_mu_plst_det SET sortOrder = ? WHERE id = ?";
      }
    };
    this.deletePlaylistStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM t_mu_plst WHERE id = ?";
      }
    };
    this.removeSongStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Placeholders are the playlist id first and the media song id second.
        return "DELETE FROM t_mu_plst_det WHERE playlist_id = ? AND song_id=?";
      }
    };
  }

  @Override
  public long[] insertPlaylists(final AlbumEntry... lastadEntry) {
    // Every method here first checks that it is not inside a suspending Room transaction.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // One rowid per entry comes back, in argument order, and for a replaced row it is that row's
      // id; createPlaylist reads [0] for its single playlist.
      final long[] _result = this.playlistInsertionAdapter.insertAndReturnIdsArray(lastadEntry);
      // Marking success before endTransaction commits the insert; if the insert throws, this is
      // skipped and endTransaction rolls everything back.
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertSongs(final PlaylistEntry... playlistEntries) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The insert's row ids are not kept; with OR IGNORE a song already in that playlist is
      // skipped without error while the rest of the batch still goes in.
      this.songInsertionAdapter.insert(playlistEntries);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteSong(final PlaylistEntry songList) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // handle deletes the one row whose id matches the entry.
      this.songDeletionAdapter.handle(songList);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteSongs(final List<PlaylistEntry> songList) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Every row is deleted in one transaction, so a failure part way through deletes none of
      // them.
      this.songDeletionAdapter.handleMultiple(songList);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void renamePlaylist(final long playlistId, final String newName) {
    this.database.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction starts, and the finally block releases the
    // statement even when the update throws.
    final SupportSQLiteStatement _stmt = this.renamePlaylistStatement.acquire();
    int _argIndex = 1;
    // A null name binds SQL NULL rather than throwing.
    if (newName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newName);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    this.database.beginTransaction();
    try {
      // Changes at most the one row with that id; an unknown id changes nothing and raises no
      // error.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.renamePlaylistStatement.release(_stmt);
    }
  }

  @Override
  public void updatePlaylistOrder(final long Id, final int order) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.updatePlaylistOrderStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, order);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, Id);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.updatePlaylistOrderStatement.release(_stmt);
    }
  }

  @Override
  public void updateSongOrder(final long Id, final int order) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.updateSongOrderStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, order);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, Id);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.updateSongOrderStatement.release(_stmt);
    }
  }

  @Override
  public void deletePlaylist(final long playlistId) {
    this.database.assertNotSuspendingTransaction();
    // Deletes the playlist row with this id only.
    final SupportSQLiteStatement _stmt = this.deletePlaylistStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, playlistId);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deletePlaylistStatement.release(_stmt);
    }
  }

  @Override
  public void removeSongFromPlaylist(final long playlistId, final long audioId) {
    this.database.assertNotSuspendingTransaction();
    // Every row of that song in that playlist matches both conditions and is removed.
    final SupportSQLiteStatement _stmt = this.removeSongStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, audioId);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.removeSongStatement.release(_stmt);
    }
  }

  @Override
  public void deletePlaylists(final long[] playlistIds) {
    this.database.assertNotSuspendingTransaction();
    // The IN list gets one placeholder per id, so the statement is built for each call.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM t_mu_plst WHERE id IN(");
    final int _inputSize = playlistIds.length;
    // For three ids the SQL becomes DELETE FROM t_mu_plst WHERE id IN(?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh for this SQL, rather than taken from a SharedSQLiteStatement.
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    int _argIndex = 1;
    // Bind indexes start at 1 and follow the array order.
    for (long _item : playlistIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<AlbumEntry> getPlaylistsWithCounts() {
    // LEFT JOIN keeps playlists with no songs, and count(playlist_id) skips the NULL that such a
    // playlist joins with, so an empty playlist gets item_count 0 instead of the 1 that count(*)
    // would give; a playlist with three songs gets 3.
    final String _sql = "SELECT t_mu_plst.id,t_mu_plst.playlistName,t_mu_plst.sortOrder,count(playlist_id) as item_count FROM t_mu_plst LEFT JOIN t_mu_plst_det on (t_mu_plst.id = t_mu_plst_det.playlist_id) GROUP BY t_mu_plst.id ORDER BY t_mu_plst.sortOrder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    // With false the cursor is not copied into memory; it stays open until the finally block
    // closes it.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Columns are looked up by name, so a missing column throws IllegalArgumentException instead
      // of reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final int _cursorIndexOfSongCount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_count");
      // An ArrayList, since callers cast the result to one.
      final ArrayList<AlbumEntry> _result = new ArrayList<AlbumEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpSortOrder;
        _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        final AlbumEntry _item;
        // The constructor takes only the name and sortOrder; id and songCount are filled from the
        // row afterwards.
        _item = new AlbumEntry(_tmpName, _tmpSortOrder);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // songCount comes from the computed item_count.
        _item.songCount = _cursor.getInt(_cursorIndexOfSongCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlaylistEntry> getSongsInPlaylists(final long[] playlist_id) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM t_mu_plst_det WHERE playlist_id IN(");
    final int _inputSize = playlist_id.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Rows of all the given playlists come back as one list sorted by sortOrder alone.
    _stringBuilder.append(") ORDER BY sortOrder");
    final String _sql = _stringBuilder.toString();
    // acquire is given the argument count, so the pooled query has room for every placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (long _item : playlist_id) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "album_id");
      final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final ArrayList<PlaylistEntry> _result = new ArrayList<PlaylistEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpArtist;
        if (_cursor.isNull(_cursorIndexOfArtist)) {
          _tmpArtist = null;
        } else {
          _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final PlaylistEntry _item;
        // Constructor order is playlistId, songId, duration, albumId, artist, path, title,
        // sortOrder; the row id is set afterwards.
        _item = new PlaylistEntry(_cursor.getLong(_cursorIndexOfPlaylistId), _cursor.getLong(_cursorIndexOfSongId),
            _cursor.getLong(_cursorIndexOfDuration), _cursor.getLong(_cursorIndexOfAlbumId), _tmpArtist, _tmpPath, _tmpTitle,
            _cursor.getInt(_cursorIndexOfSortOrder));
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getPlaylistIdByName(final String playlistName) {
    // If several playlists share the name, the first row the query returns is used.
    final String _sql = "SELECT id FROM t_mu_plst WHERE playlistName =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playlistName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistName);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // No match gives 0, which PlaylistUtils treats as the playlist being missing.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countSongInPlaylist(final long playlist_id, final Long audioId) {
    final String _sql = "SELECT COUNT(*) FROM t_mu_plst_det WHERE playlist_id =? AND song_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlist_id);
    _argIndex = 2;
    // A null audioId binds NULL, and song_id = NULL is never true in SQL, so the count is then 0.
    if (audioId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, audioId);
    }
    return queryInt(_statement);
  }

  @Override
  public int getMaxSongOrder(final long playlistId) {
    // MAX over a playlist with no songs is NULL, read as 0, so addSongs numbers its first song 0 +
    // 1 = 1.
    final String _sql = "SELECT MAX(sortOrder) from t_mu_plst_det WHERE playlist_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    return queryInt(_statement);
  }

  @Override
  public int getMaxPlaylistOrder() {
    // With no playlists this reads 0, so createPlaylist gives the first one sortOrder 1.
    final String _sql = "SELECT MAX(sortOrder) from t_mu_plst";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryInt(_statement);
  }

  @Override
  public int countPlaylistsByName(final String playlistname) {
    // COUNT(playlistName) skips NULL names, and a null argument matches no row, so it counts 0.
    final String _sql = "SELECT COUNT(playlistName) from t_mu_plst WHERE playlistName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playlistname == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistname);
    }
    return queryInt(_statement);
  }

  @Override
  public String getPlaylistName(final long playlistId) {
    final String _sql = "SELECT playlistName FROM t_mu_plst WHERE id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final String _result;
      // No row and a NULL name both give null.
      if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String[] getPlaylistNames(final long[] playlistIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT playlistName FROM t_mu_plst WHERE id IN(");
    final int _inputSize = playlistIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (long _item : playlistIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // The array is sized to the rows found, so unknown ids are left out and it can be shorter
      // than playlistIds; without ORDER BY the rows are not promised to follow the order of
      // playlistIds.
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        _result[_index] = _cursor.isNull(0) ? null : _cursor.getString(0);
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * First column of the first row as an int; no row (or NULL, as MAX over no rows gives) reads as 0.
   */
  private int queryInt(final RoomSQLiteQuery _statement) {
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _result;
      // Serves the COUNT and MAX queries, which as aggregates without GROUP BY return exactly one
      // row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query goes back to RoomSQLiteQuery's pool here and must not be used after this.
      _statement.release();
    }
  }
}
