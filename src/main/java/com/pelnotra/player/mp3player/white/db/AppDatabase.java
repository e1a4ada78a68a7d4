/*
 * Declares the app's Room database over four entity tables at schema version 2 and hands out its
 * two DAOs through one shared instance. getInstance builds that instance on the first call and
 * registers MIGRATION_1_2, which adds the two playlist tables to a version 1 file.
 */
package com.pelnotra.player.mp3player.white.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.playback.dao.PlaybackDao;
import app.playback.dao.PlaylistDao;
import app.playlist.entity.AlbumEntry;
import app.playlist.entity.AudioBookEntity;
import app.playlist.entity.HistoryEntity;
import app.playlist.entity.PlaylistEntry;

@Database(entities = {HistoryEntity.class, AudioBookEntity.class, AlbumEntry.class, PlaylistEntry.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Shared across the process once created; getInstance assigns it only while it is null.
    public static AppDatabase instance;

    public abstract PlaylistDao playlistDao();

    public abstract PlaybackDao playbackDao();

    // Brings a version 1 database to version 2 by creating the playlist header and detail tables
    // and their indexes; IF NOT EXISTS makes rerunning harmless.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_mu_plst" + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "playlistName TEXT UNIQUE, " + "sortOrder INTEGER NOT NULL, " +
                    "item_count INTEGER NOT NULL" + ")");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + "index_t_mu_plst_playlistName" +
                    " ON " + "t_mu_plst" + " (" + "playlistName" + ")");
            // Detail rows point to a playlist by id and are deleted with it through ON DELETE
            // CASCADE.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + "t_mu_plst_det" + " " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "playlist_id INTEGER NOT NULL, " + "song_id INTEGER NOT NULL, " +
                    "duration INTEGER NOT NULL, " + "album_id INTEGER NOT NULL, " + "artist TEXT, " + "path TEXT, " +
                    "title TEXT, " + "sortOrder INTEGER NOT NULL, " + "FOREIGN KEY(playlist_id) REFERENCES " + "t_mu_plst" + "(id) " +
                    "ON UPDATE NO ACTION " + "ON DELETE CASCADE " + ")");
            // The unique pair index lets a song appear at most once per playlist.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + "index_t_mu_plst_det_playlist_id_song_id" +
                    " ON " + "t_mu_plst_det" + " " + "(" + "playlist_id, song_id" + ")");
            database.execSQL("CREATE INDEX IF NOT EXISTS " + "index_t_mu_plst_det_playlist_id" +
                    " ON " + "t_mu_plst_det" + " " + "(" + "playlist_id" + ")");
        }
    };

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived instance from holding an activity;
            // allowMainThreadQueries lets DAO calls run on the UI thread.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "user-db")
                    .allowMainThreadQueries().addMigrations(MIGRATION_1_2).build();
        }
        return instance;
    }
}
