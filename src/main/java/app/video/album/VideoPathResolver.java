/*
 * Static MediaStore video helpers. queryVideoPaths collects the DATA paths of every video in the
 * given buckets, newest first by DATE_ADDED, and closes the cursor it reads. It returns null for
 * an empty bucket array or a null cursor. formatDuration turns milliseconds into clock text.
 */
package app.video.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public class VideoPathResolver {
    public static ArrayList<String> queryVideoPaths(Context context, String[] buckets){
        StringBuilder where = new StringBuilder();
        if (buckets.length < 1) {
            return null;
        }
        // One BUCKET_ID test is added per bucket, with OR between them. Example: buckets 12 and 34
        // give bucket_id = 12 OR bucket_id = 34.
        for (int i = 0; i < buckets.length; i++) {
            where.append(MediaStore.Video.Media.BUCKET_ID + " = " + buckets[i]);
            if (buckets.length > 1 && i < buckets.length - 1) {
                where.append(" OR ");
            }
        }
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI , new String[] {
                MediaStore.Video.Media.DATA}, where.toString(), null, MediaStore.Video.Media.DATE_ADDED+" DESC");

        if(cursor != null){
            int count = cursor.getCount();
            cursor.moveToFirst();
            int fileColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

            for (int i = 0; i < count; i++) {
                list.add(cursor.getString(fileColumn));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            return null;
        }

        return list;
    }

    /**
     * Splits milliseconds into hours, minutes and whole seconds, dropping any leftover
     * milliseconds, and shows hours only when nonzero. Example: 3725000 gives 01:02:05 and 65000
     * gives 01:05.
     */
    public static String formatDuration(int duration){
        String time;
        try {
            int seconds;
            int minutes;
            int hours;
            hours = (int) ((duration) / (60 * 60 * 1000));
            minutes = (int) (duration - hours * 60 * 60 * 1000) / (60 * 1000);
            seconds = (int) (duration - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / (1000);

            if (hours > 0) {
                time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                time = String.format("%02d:%02d", minutes, seconds);
            }

        } catch (Exception e) {
            time = "";
            e.printStackTrace();
        }


        return time;
    }
}
