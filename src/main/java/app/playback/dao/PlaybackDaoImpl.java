/*
 * Stores and reads two kinds of playback records through a Room database: per-song audiobook rows
 * in table_audbook and per-song play history rows in table_history. The constructor builds one
 * insertion adapter per table and one reusable compiled statement per update or delete, all tied
 * to the single database passed in. Each write method first checks it is not inside a suspending
 * transaction, binds its arguments, and runs in a transaction that is marked successful only after
 * the statement finishes. It then hands its statement back for reuse. Each read method binds a
 * limit or song id into a pooled query and maps the cursor into entities or a single number. It
 * closes the cursor and releases the query even when mapping fails.
 */
package app.playback.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.playlist.entity.AudioBookEntity;
import app.playlist.entity.HistoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no cached data beyond the database handle and prepared statements, so every result is read
 * fresh from the database.
 */
public final class PlaybackDaoImpl implements PlaybackDao {
  /**
   * Shared by every adapter and statement below; all transactions and queries in this class run
   * against it.
   */
  public final RoomDatabase database;

  /**
   * Writes AudioBookEntity rows with INSERT OR REPLACE, so a row that collides with an existing
   * key overwrites it rather than failing the insert.
   */
  public final EntityInsertionAdapter<AudioBookEntity> audioBookInsertionAdapter;

  /**
   * Same insert-or-replace behaviour for HistoryEntity rows in table_history.
   */
  public final EntityInsertionAdapter<HistoryEntity> historyInsertionAdapter;

  /**
   * Each SharedSQLiteStatement compiles its SQL once and is handed out by acquire and taken back
   * by release; a method must release what it acquires or the statement cannot be reused.
   */
  public final SharedSQLiteStatement updateProgressStatement;

  public final SharedSQLiteStatement deleteAudioBookStatement;

  public final SharedSQLiteStatement deleteHistoryStatement;

  public final SharedSQLiteStatement updateSuggestedStatement;

  /**
   * Backs trimHistory, which removes history rows by ascending id.
   */
  public final SharedSQLiteStatement trimHistoryStatement;

  public PlaybackDaoImpl(RoomDatabase database) {
    this.database = database;
    this.audioBookInsertionAdapter = new EntityInsertionAdapter<AudioBookEntity>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity that has never been stored does
        // not write an explicit 0 key; any other id is written as given and, with OR REPLACE,
        // replaces the row holding that key.
        return "INSERT OR REPLACE INTO `table_audbook` (`id`,`Title`,`songId`,`albumId`,`progress`,`timePlayed`,`duration`,`sortOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AudioBookEntity value) {
        // Bind positions 1 to 8 must follow the column order in the query above; reordering either
        // side silently writes values into the wrong columns.
        statement.bindLong(1, value.id);
        // Title is the only nullable field bound here, so it needs bindNull; the long fields are
        // bound directly.
        if (value.title == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.title);
        }
        statement.bindLong(3, value.songId);
        statement.bindLong(4, value.albumId);
        statement.bindLong(5, value.progress);
        statement.bindLong(6, value.timePlayed);
        statement.bindLong(7, value.duration);
        statement.bindLong(8, value.sortOrder);
      }
    };
    this.historyInsertionAdapter = new EntityInsertionAdapter<HistoryEntity>(database) {
      @Override
      public String createQuery() {
        // The same nullif rule applies: an id of 0 is written as NULL, and any other id replaces
        // the row with that key.
        return "INSERT OR REPLACE INTO `table_history` (`id`,`songId`,`timePlayed`,`playCounter`,`sortOrder`,`isSuggested`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HistoryEntity value) {
        statement.bindLong(1, value.id);
        statement.bindLong(2, value.songId);
        statement.bindLong(3, value.timePlayed);
        statement.bindLong(4, value.playCounter);
        statement.bindLong(5, value.sortOrder);
        final int _tmp;
        // SQLite has no boolean type, so isSuggested is stored as 1 or 0; the read methods turn
        // any nonzero value back into true.
        _tmp = value.isSuggested ? 1 : 0;
        statement.bindLong(6, _tmp);
      }
    };
    this.updateProgressStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Placeholders are progress, timePlayed, then songId, and updateProgress binds them in
        // that order. Every row with the given songId is updated, and nothing changes if no row
        // matches.
        final String _query = "UPDATE table_audbook SET progress = ?,timePlayed =? WHERE songId = ?";
        return _query;
      }
    };
    this.deleteAudioBookStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_audbook WHERE songId = ?";
        return _query;
      }
    };
    this.deleteHistoryStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_history WHERE songId = ?";
        return _query;
      }
    };
    this.updateSuggestedStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_history SET isSuggested = ? WHERE songId = ?";
        return _query;
      }
    };
    this.trimHistoryStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Deletes the limit rows with the smallest ids. For example, with ids 1 to 10 and limit 3,
        // rows 1, 2 and 3 go and rows 4 to 10 stay.
        final String _query = "DELETE FROM table_history WHERE id in (SELECT id FROM table_history order by id asc limit ?)";
        return _query;
      }
    };
  }

  @Override
  public long[] insertAudioBooks(final AudioBookEntity... audioBookEntities) {
    // Room's check that this blocking call is not made from within a suspending transaction; it
    // throws if it is.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns one row id per entity, in argument order. All inserts share one transaction, so if
      // one throws, none of the batch is kept.
      final long[] _result = this.audioBookInsertionAdapter.insertAndReturnIdsArray(audioBookEntities);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; an exception skips
      // that call, so the transaction rolls back.
      this.database.endTransaction();
    }
  }

  @Override
  public long[] insertHistory(final HistoryEntity... recentSongEntities) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Same all-or-nothing batch as insertAudioBooks, applied to history rows.
      final long[] _result = this.historyInsertionAdapter.insertAndReturnIdsArray(recentSongEntities);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updateProgress(final long songId, final long progress, final long time) {
    this.database.assertNotSuspendingTransaction();
    // The compiled statement is reused across calls, so each call rebinds all three arguments
    // after acquiring it and before running it.
    final SupportSQLiteStatement _stmt = this.updateProgressStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, progress);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, songId);
    this.database.beginTransaction();
    try {
      // executeUpdateDelete returns the count of changed rows, which this method discards; a
      // songId with no row is not an error.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // The statement is released after endTransaction, so it returns for reuse only once the
      // transaction is closed, whether or not the update succeeded.
      this.updateProgressStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAudioBook(final long songId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAudioBookStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, songId);
    this.database.beginTransaction();
    try {
      // Removes every audiobook row for this song; history rows for the same song are left
      // untouched.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAudioBookStatement.release(_stmt);
    }
  }

  @Override
  public void deleteHistory(final long songId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteHistoryStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, songId);
    this.database.beginTransaction();
    try {
      // Removes the song's history rows only, not its audiobook progress.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteHistoryStatement.release(_stmt);
    }
  }

  @Override
  public void setSuggested(final long songId, final boolean isSuggested) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.updateSuggestedStatement.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Stored as 1 or 0, which is the value getSuggestedHistory filters on with isSuggested = 1.
    _tmp = isSuggested ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, songId);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.updateSuggestedStatement.release(_stmt);
    }
  }

  @Override
  public void trimHistory(final int limit) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.trimHistoryStatement.acquire();
    int _argIndex = 1;
    // In SQLite a negative LIMIT means no limit, so a negative value deletes the whole history,
    // while 0 deletes nothing.
    _stmt.bindLong(_argIndex, limit);
    this.database.beginTransaction();
    try {
      // The subquery selects the ids and the outer delete removes them in a single statement,
      // inside the transaction.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.trimHistoryStatement.release(_stmt);
    }
  }

  @Override
  public List<AudioBookEntity> getRecentAudioBooks(final int limit) {
    // Most recently played first; rows with equal timePlayed come back in no set order. A negative
    // limit returns every row.
    final String _sql = "SELECT * from table_audbook order by timePlayed desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop; getColumnIndexOrThrow throws if
      // a column is missing instead of reading the wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "songId");
      final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfTimePlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "timePlayed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      // getCount sizes the list up front; an empty table yields an empty list, never null.
      final List<AudioBookEntity> _result = new ArrayList<AudioBookEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpTitle;
        // A NULL Title stays null on the entity rather than being read as a string.
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final long _tmpSongId;
        _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
        final long _tmpAlbumId;
        _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
        final long _tmpProgress;
        _tmpProgress = _cursor.getLong(_cursorIndexOfProgress);
        final long _tmpTimePlayed;
        _tmpTimePlayed = _cursor.getLong(_cursorIndexOfTimePlayed);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final AudioBookEntity _item;
        // The constructor takes songId, albumId, title, progress, timePlayed and duration in that
        // order, which differs from the column order. id and sortOrder are not constructor
        // arguments, so they are set on the built item next.
        _item = new AudioBookEntity(_tmpSongId,_tmpAlbumId,_tmpTitle,_tmpProgress,_tmpTimePlayed,_tmpDuration);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryEntity> getRecentHistory(final int limit) {
    // Newest plays first, with the same limit handling as getRecentAudioBooks.
    final String _sql = "SELECT * from table_history order by timePlayed desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "songId");
      final int _cursorIndexOfTimePlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "timePlayed");
      final int _cursorIndexOfPlayCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "playCounter");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final int _cursorIndexOfIsSuggested = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuggested");
      final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpSongId;
        _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
        final long _tmpTimePlayed;
        _tmpTimePlayed = _cursor.getLong(_cursorIndexOfTimePlayed);
        final int _tmpPlayCounter;
        _tmpPlayCounter = _cursor.getInt(_cursorIndexOfPlayCounter);
        final HistoryEntity _item;
        // The constructor takes only songId, timePlayed and playCounter; id, sortOrder and
        // isSuggested are assigned on the item afterwards.
        _item = new HistoryEntity(_tmpSongId,_tmpTimePlayed,_tmpPlayCounter);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        final boolean _tmpIsSuggested;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuggested);
        // Any nonzero stored value counts as suggested.
        _tmpIsSuggested = _tmp != 0;
        _item.isSuggested = _tmpIsSuggested;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryEntity> getMostPlayedHistory(final int limit) {
    // Ranks by play count, then by latest play among equal counts. For example, counts 5, 5 and 2
    // with times 100, 200 and 300 come back as the 5 at time 200, the 5 at time 100, then the 2.
    final String _sql = "SELECT * from table_history order by playCounter desc , timePlayed desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "songId");
      final int _cursorIndexOfTimePlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "timePlayed");
      final int _cursorIndexOfPlayCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "playCounter");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final int _cursorIndexOfIsSuggested = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuggested");
      final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpSongId;
        _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
        final long _tmpTimePlayed;
        _tmpTimePlayed = _cursor.getLong(_cursorIndexOfTimePlayed);
        final int _tmpPlayCounter;
        _tmpPlayCounter = _cursor.getInt(_cursorIndexOfPlayCounter);
        final HistoryEntity _item;
        _item = new HistoryEntity(_tmpSongId,_tmpTimePlayed,_tmpPlayCounter);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        final boolean _tmpIsSuggested;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuggested);
        _tmpIsSuggested = _tmp != 0;
        _item.isSuggested = _tmpIsSuggested;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryEntity> getSuggestedHistory(final int limit) {
    // Only rows whose flag equals exactly 1 are returned, ranked the same way as
    // getMostPlayedHistory.
    final String _sql = "SELECT * from table_history where isSuggested = 1 order by playCounter desc , timePlayed desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "songId");
      final int _cursorIndexOfTimePlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "timePlayed");
      final int _cursorIndexOfPlayCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "playCounter");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final int _cursorIndexOfIsSuggested = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuggested");
      final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpSongId;
        _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
        final long _tmpTimePlayed;
        _tmpTimePlayed = _cursor.getLong(_cursorIndexOfTimePlayed);
        final int _tmpPlayCounter;
        _tmpPlayCounter = _cursor.getInt(_cursorIndexOfPlayCounter);
        final HistoryEntity _item;
        _item = new HistoryEntity(_tmpSongId,_tmpTimePlayed,_tmpPlayCounter);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        final boolean _tmpIsSuggested;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuggested);
        _tmpIsSuggested = _tmp != 0;
        _item.isSuggested = _tmpIsSuggested;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getPlayCounter(final long songId) {
    // If several history rows share the songId, whichever row the cursor returns first supplies
    // the count.
    final String _sql = "SELECT playCounter from table_history where songId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, songId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _result;
      // No history row for the song yields 0, the same value as a stored count of zero, so the two
      // cases look alike to the caller.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getHistoryCount() {
    // COUNT(songId) skips rows whose songId is NULL. The query always returns one row, so the else
    // branch only guards an empty cursor.
    final String _sql = "SELECT COUNT(songId) from table_history";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getAudioBookCount(final long songId) {
    // Counts every audiobook row for the song, so 0 means none is stored and a value above 1 means
    // duplicates exist.
    final String _sql = "SELECT COUNT(*) from table_audbook where songId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, songId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getProgress(final long songId) {
    // Reads progress from the first matching row when several share the songId.
    final String _sql = "SELECT progress from table_audbook where songId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, songId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final long _result;
      // A song with no audiobook row reports 0, the same as a stored progress of 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
