/*
 * Implements AppDatabase's abstract members for Room: the open helper that creates, validates and
 * opens the SQLite file, the invalidation tracker, table clearing and the two DAO getters.
 * createOpenHelper wraps a RoomOpenHelper delegate at version 2: a new file runs createAllTables,
 * Room checks onValidateSchema after migrations and on open, and onOpen switches on foreign keys.
 * The schema appears in three places that must agree: the DDL in createAllTables, the expected
 * TableInfo in onValidateSchema, and MIGRATION_1_2 in AppDatabase. DAO instances are created
 * lazily under the database lock and reused afterwards.
 */
package com.pelnotra.player.mp3player.white.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.playback.dao.PlaylistDaoImpl;
import app.playback.dao.PlaybackDao;
import app.playback.dao.PlaybackDaoImpl;
import app.playback.dao.PlaylistDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked first check in playlistDao sees a fully published instance.
     */
    public volatile PlaylistDao playlistDaoInstance;

    public volatile PlaybackDao playbackDaoInstance;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 2 matches the version in AppDatabase's @Database annotation.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // On a fresh file, creates every entity table along with its unique songId or
                // playlistName index.
                database.execSQL("CREATE TABLE IF NOT EXISTS `table_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `songId` INTEGER NOT NULL, `timePlayed` INTEGER NOT NULL, `playCounter` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `isSuggested` INTEGER NOT NULL)");
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_history_songId` ON `table_history` (`songId`)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `table_audbook` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT, `songId` INTEGER NOT NULL, `albumId` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `timePlayed` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL)");
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_audbook_songId` ON `table_audbook` (`songId`)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `t_mu_plst` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistName` TEXT, `sortOrder` INTEGER NOT NULL, `item_count` INTEGER NOT NULL)");
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_t_mu_plst_playlistName` ON `t_mu_plst` (`playlistName`)");
                // Creates the same detail table and cascade rule as MIGRATION_1_2, so new installs
                // and upgraded files are checked against one shape in onValidateSchema.
                database.execSQL("CREATE TABLE IF NOT EXISTS `t_mu_plst_det` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlist_id` INTEGER NOT NULL, `song_id` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `artist` TEXT, `path` TEXT, `title` TEXT, `sortOrder` INTEGER NOT NULL, FOREIGN KEY(`playlist_id`) REFERENCES `t_mu_plst`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_t_mu_plst_det_playlist_id_song_id` ON `t_mu_plst_det` (`playlist_id`, `song_id`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_t_mu_plst_det_playlist_id` ON `t_mu_plst_det` (`playlist_id`)");
                // Room keeps the schema identity hash in this one-row table and compares it on
                // later opens with the hash passed to RoomOpenHelper; INSERT OR REPLACE overwrites
                // any earlier row.
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b34cf543d0a19c95cb34e81d29e5609f')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Used when Room falls back to recreating the file; after the drops, registered
                // callbacks receive onDestructiveMigration.
                database.execSQL("DROP TABLE IF EXISTS `table_history`");
                database.execSQL("DROP TABLE IF EXISTS `table_audbook`");
                database.execSQL("DROP TABLE IF EXISTS `t_mu_plst`");
                database.execSQL("DROP TABLE IF EXISTS `t_mu_plst_det`");
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(database);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase database) {
                // Hook for a new file; it only forwards to the registered callbacks.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // Stores the connection, then enables foreign keys. SQLite leaves them off per
                // connection, so without this the cascade delete on t_mu_plst_det would not run.
                mDatabase = database;
                database.execSQL("PRAGMA foreign_keys = ON");
                internalInitInvalidationTracker(database);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(database);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase database) {
                // Removes Room's full-text search sync triggers before the migration SQL runs.
                DBUtil.dropFtsSyncTriggers(database);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase database) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds. The first table that differs returns a failed result naming the expected
                // and found shapes, and later tables are not checked. The Column arguments are
                // name, SQL type, not-null flag, primary key position (1 for id, 0 otherwise) and
                // default value.
                final HashMap<String, TableInfo.Column> _columnsTableHistory = new HashMap<String, TableInfo.Column>(6);
                _columnsTableHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableHistory.put("songId", new TableInfo.Column("songId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableHistory.put("timePlayed", new TableInfo.Column("timePlayed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableHistory.put("playCounter", new TableInfo.Column("playCounter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableHistory.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableHistory.put("isSuggested", new TableInfo.Column("isSuggested", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTableHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTableHistory = new HashSet<TableInfo.Index>(1);
                _indicesTableHistory.add(new TableInfo.Index("index_table_history_songId", true, Arrays.asList("songId")));
                final TableInfo _infoTableHistory = new TableInfo("table_history", _columnsTableHistory, _foreignKeysTableHistory, _indicesTableHistory);
                final TableInfo _existingTableHistory = TableInfo.read(database, "table_history");
                if (! _infoTableHistory.equals(_existingTableHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "table_history(com.pelnotra.player.mp3player.white.db.model.table_history).\n"
                            + " Expected:\n" + _infoTableHistory + "\n"
                            + " Found:\n" + _existingTableHistory);
                }
                final HashMap<String, TableInfo.Column> _columnsTableAudbook = new HashMap<String, TableInfo.Column>(8);
                _columnsTableAudbook.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // Title, like the other TEXT columns, is expected to be nullable, which matches
                // DDL that puts no NOT NULL on it.
                _columnsTableAudbook.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableAudbook.put("songId", new TableInfo.Column("songId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableAudbook.put("albumId", new TableInfo.Column("albumId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableAudbook.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableAudbook.put("timePlayed", new TableInfo.Column("timePlayed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableAudbook.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTableAudbook.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTableAudbook = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTableAudbook = new HashSet<TableInfo.Index>(1);
                _indicesTableAudbook.add(new TableInfo.Index("index_table_audbook_songId", true, Arrays.asList("songId")));
                final TableInfo _infoTableAudbook = new TableInfo("table_audbook", _columnsTableAudbook, _foreignKeysTableAudbook, _indicesTableAudbook);
                final TableInfo _existingTableAudbook = TableInfo.read(database, "table_audbook");
                if (! _infoTableAudbook.equals(_existingTableAudbook)) {
                    return new RoomOpenHelper.ValidationResult(false, "table_audbook(com.pelnotra.player.mp3player.white.db.model.table_audbook).\n"
                            + " Expected:\n" + _infoTableAudbook + "\n"
                            + " Found:\n" + _existingTableAudbook);
                }
                final HashMap<String, TableInfo.Column> _columnsTMuPlst = new HashMap<String, TableInfo.Column>(4);
                _columnsTMuPlst.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTMuPlst.put("playlistName", new TableInfo.Column("playlistName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTMuPlst.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTMuPlst.put("item_count", new TableInfo.Column("item_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTMuPlst = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTMuPlst = new HashSet<TableInfo.Index>(1);
                _indicesTMuPlst.add(new TableInfo.Index("index_t_mu_plst_playlistName", true, Arrays.asList("playlistName")));
                final TableInfo _infoTMuPlst = new TableInfo("t_mu_plst", _columnsTMuPlst, _foreignKeysTMuPlst, _indicesTMuPlst);
                final TableInfo _existingTMuPlst = TableInfo.read(database, "t_mu_plst");
                if (! _infoTMuPlst.equals(_existingTMuPlst)) {
                    return new RoomOpenHelper.ValidationResult(false, "t_mu_plst(com.pelnotra.player.mp3player.white.db.model.t_mu_plst).\n"
                            + " Expected:\n" + _infoTMuPlst + "\n"
                            + " Found:\n" + _existingTMuPlst);
                }
                final HashMap<String, TableInfo.Column> _columnsTMuPlstDet = new HashMap<String, TableInfo.Column>(9);
                _columnsTMuPlstDet.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTMuPlstDet.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTMuPlstDet.put("song_id", new TableInfo.Column("song_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTMuPlstDet.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTMuPlstDet.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTMuPlstDet.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTMuPlstDet.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTMuPlstDet.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTMuPlstDet.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTMuPlstDet = new HashSet<TableInfo.ForeignKey>(1);
                // Reads as referenced table t_mu_plst, ON DELETE CASCADE, ON UPDATE NO ACTION,
                // child column playlist_id and parent column id; it must match the FOREIGN KEY
                // clause in the DDL.
                _foreignKeysTMuPlstDet.add(new TableInfo.ForeignKey("t_mu_plst", "CASCADE", "NO ACTION", Arrays.asList("playlist_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesTMuPlstDet = new HashSet<TableInfo.Index>(2);
                _indicesTMuPlstDet.add(new TableInfo.Index("index_t_mu_plst_det_playlist_id_song_id", true, Arrays.asList("playlist_id", "song_id")));
                // The pair index is flagged unique; the playlist_id index is not.
                _indicesTMuPlstDet.add(new TableInfo.Index("index_t_mu_plst_det_playlist_id", false, Arrays.asList("playlist_id")));
                final TableInfo _infoTMuPlstDet = new TableInfo("t_mu_plst_det", _columnsTMuPlstDet, _foreignKeysTMuPlstDet, _indicesTMuPlstDet);
                final TableInfo _existingTMuPlstDet = TableInfo.read(database, "t_mu_plst_det");
                if (! _infoTMuPlstDet.equals(_existingTMuPlstDet)) {
                    return new RoomOpenHelper.ValidationResult(false, "t_mu_plst_det(com.pelnotra.player.mp3player.white.db.model.t_mu_plst_det).\n"
                            + " Expected:\n" + _infoTMuPlstDet + "\n"
                            + " Found:\n" + _existingTMuPlstDet);
                }
                // Reached only when all four tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b34cf543d0a19c95cb34e81d29e5609f", "ec9952506cf734c9097567f21e3f09ad");
        // Opens the file under the name given to the builder, with the RoomOpenHelper as its
        // callback, through whatever helper factory the configuration carries.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views; writes to these four tables notify observers.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_history","table_audbook","t_mu_plst","t_mu_plst_det");
    }

    @Override
    public void clearAllTables() {
        // Room's main-thread guard runs before the writable database is fetched.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // This constant is true, so the foreign_keys on/off branches never run. Instead,
        // defer_foreign_keys postpones key checks until commit, which lets the four deletes run in
        // this order inside one transaction.
        final boolean _supportsDeferForeignKeys = true;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            _db.execSQL("DELETE FROM `table_history`");
            _db.execSQL("DELETE FROM `table_audbook`");
            _db.execSQL("DELETE FROM `t_mu_plst`");
            _db.execSQL("DELETE FROM `t_mu_plst_det`");
            super.setTransactionSuccessful();
        } finally {
            // Ends the transaction whether or not a delete failed; the deletes commit only after
            // setTransactionSuccessful was reached.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // The full WAL checkpoint and VACUUM then shrink the file; VACUUM is skipped while a
            // transaction is still open, because SQLite rejects it there.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(PlaybackDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(PlaylistDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public PlaylistDao playlistDao() {
        // Double-checked locking: the unlocked read serves later calls, and the second check under
        // the lock stops two threads from both creating an implementation.
        if (playlistDaoInstance != null) {
            return playlistDaoInstance;
        } else {
            synchronized(this) {
                if(playlistDaoInstance == null) {
                    playlistDaoInstance = new PlaylistDaoImpl(this);
                }
                return playlistDaoInstance;
            }
        }
    }

    @Override
    public PlaybackDao playbackDao() {
        // Same lazy single-instance rule as playlistDao.
        if (playbackDaoInstance != null) {
            return playbackDaoInstance;
        } else {
            // Locks on the database object, the same lock playlistDao uses.
            synchronized(this) {
                if(playbackDaoInstance == null) {
                    playbackDaoInstance = new PlaybackDaoImpl(this);
                }
                return playbackDaoInstance;
            }
        }
    }
}
