/*
 * Acts as the "media" content provider in tests, backing MediaStore video queries with one
 * in-memory SQLite table. query, insert, delete and update ignore the Uri and act on the video
 * table, so every Uri under the authority reaches the same rows. addVideo inserts a row through
 * the content resolver, so it goes the same way app code would.
 */
package app.video.album;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import app.testing.QueryProvider;

/** Test MediaStore ("media" authority): the video table in an in-memory SQLite database. */
public class FakeVideoStore extends QueryProvider {
    public SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) gives a database held in memory, which is lost along with the provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT,"
                + " datetaken INTEGER, _data TEXT, date_added INTEGER, title TEXT, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
        // No grouping or having clause is passed; the caller's columns, selection and order are
        // used as given.
        return db.query("video", cols, sel, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the given uri with the new row id appended.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("video", null, values)));
    }

    @Override
    public int delete(Uri uri, String sel, String[] args) {
        return db.delete("video", sel, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String sel, String[] args) {
        return db.update("video", values, sel, args);
    }

    public static void addVideo(android.content.Context k, int bucket, String name, String path, long added) {
        ContentValues v = new ContentValues();
        v.put("bucket_id", bucket);
        v.put("bucket_display_name", name);
        v.put("_data", path);
        v.put("date_added", added);
        // The title is the path itself, and every row gets a duration of 60000.
        v.put("title", path);
        v.put("duration", 60000);
        // The resolver reaches this class only after it has been registered for "media", as
        // VideoAlbumFragmentTest does in setUp.
        k.getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }
}
