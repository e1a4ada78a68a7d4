/*
 * Activity that renames or deletes audio files chosen by MediaStore id, asking for storage-tree
 * access when a file is not on a local path. onCreate reads the ids and an operation code from the
 * intent extras and resolves the ids to file paths with a MediaStore query. It then hands the code
 * to handleOperation, which opens either the rename dialog or the delete confirmation. Deletion
 * runs in DeleteFilesTask off the main thread. A grant returning to onActivityResult with request
 * code 818 saves the tree URI and replays the same operation, and results are announced by posting
 * "fileren" or "filedel" on the default EventBus.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.storage.PermissionRequestDialog;
import app.storage.StorageHelper;

import app.mediautil.MusicUtils;
import app.mediautil.MediaUtils;
import app.mediautil.PlaybackRemote;

import com.pelnotra.player.mp3player.white.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class fayalaccessaudio extends LanguageActivity {

    /**
     * Absolute paths of the selected songs that exist on disk, in cursor order; filled by onCreate
     * and null when the query matched no row.
     */
    public ArrayList<String> filePaths;
    /**
     * Starts as the first entry of filePaths; the delete task overwrites it with the path that
     * lacked tree access.
     */
    public String currentPath;
    /**
     * MediaStore audio ids from the "items" extra; the delete dialog, onCreate and the delete task
     * each build their "_id IN (...)" clause from it.
     */
    public long[] itemIds;
    public StorageHelper storageHelper;
    /**
     * Only the latest task is kept, so a new OK press and onDestroy can cancel one still running.
     */
    public DeleteFilesTask deleteTask;
    public SharedPreferences prefs;
    /**
     * Operation code from the "oprtn" extra, kept so onActivityResult can replay it after access
     * is granted.
     */
    public int operation;

    /**
     * Posts to the UI thread because DeleteFilesTask calls this from its background thread; the
     * context must be an Activity or the cast throws.
     */
    public static void showRequestDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PermissionRequestDialog dialog = new PermissionRequestDialog();
                dialog.show(((Activity) context).getFragmentManager(), "");
            }
        });
    }

    /**
     * Lists the titles of the selected songs in the message and starts DeleteFilesTask on OK,
     * while Cancel closes the activity; the dialog is not cancelable, so one of the two buttons
     * has to be pressed.
     */
    public final void showDeleteConfirm(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.delete));
        String mMessage = getString(R.string.delete_song_desc);
        String baseString;

        try {
            // With no ids the format argument passed to String.format is null.
            if (itemIds == null || itemIds.length < 1) {
                baseString = null;
            } else {
                Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String mSongs = getString(R.string.songs);
                String[] mCursorCols = new String[]{
                        MediaStore.Audio.AudioColumns.TITLE
                };

                // For ids {5, 9, 12} this yields "_id IN (5,9,12)"; the comma is skipped after the
                // last id.
                StringBuilder where = new StringBuilder();
                where.append(BaseColumns._ID + " IN (");
                for (int i = 0; i < itemIds.length; i++) {
                    where.append(itemIds[i]);
                    if (i < itemIds.length - 1) {
                        where.append(",");
                    }
                }
                where.append(")");

                Cursor mCursor = MusicUtils.queryMedia(fayalaccessaudio.this, mediaUri, mCursorCols,
                        where.toString(), null, null);


                if (mCursor != null && mCursor.moveToFirst()) {
                    int songs_count = mCursor.getCount();

                    StringBuilder filesToDel = new StringBuilder();

                    // The count header appears only for more than one song, e.g. "(3 " followed by
                    // the songs string and ")".
                    if (songs_count > 1) {
                        filesToDel.append("(").append(songs_count + " " + mSongs).append(")");
                    }

                    filesToDel.append(System.getProperty("line.separator"));

                    // Each title goes on its own line, numbered from 1, e.g. "1.Title"; the loop
                    // runs getCount times, so each row is read once.
                    for (int i = 0; i < songs_count; i++) {
                        filesToDel.append(System.getProperty("line.separator"));
                        filesToDel.append((i + 1) + ".").append(mCursor.getString(0));
                        mCursor.moveToNext();
                    }


                    mCursor.close();
                    mCursor = null;

                    baseString = filesToDel.toString();

                } else {
                    baseString = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            baseString = "";
        }

        String message = String.format(mMessage, baseString);

        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(
                getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // An unfinished earlier task is asked to stop before a new one starts over
                        // the same list.
                        if (deleteTask != null && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
                            deleteTask.cancel(true);
                        }
                        deleteTask = new DeleteFilesTask();
                        deleteTask.execute();
                    }
                }
        );
        builder.setNegativeButton(
                getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        );
        builder.show();
    }

    /**
     * Shows the current name without its extension in an edit box, and on OK adds the old
     * extension back to the typed name. With useSaf the rename goes through the DocumentFile from
     * storageHelper; otherwise java.io.File renames within the same folder and a toast is shown
     * when the target already exists. Either way the activity then finishes.
     */
    public final void showRenameDialog(final Context context, final String path, final boolean useSaf) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText input = new EditText(context);
        final File file = new File(path);
        String file_name = FilenameUtils.getName(path);
        // An empty extension becomes null so that a name like "track" does not gain a trailing
        // dot; "/music/song.mp3" shows "song", and typing "tune" renames it to "tune.mp3".
        String extension = (FilenameUtils.getExtension(path).isEmpty() ? null : FilenameUtils.getExtension(path));
        if (extension != null) {
            file_name = file_name.substring(0, file_name.lastIndexOf("."));
        }
        input.setText(file_name);
        builder.setTitle(getString(R.string.rename));
        builder.setView(input);
        builder.setPositiveButton(
                getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString();
                        if (useSaf) {
                            DocumentFile document = storageHelper.getDocumentFile(file);
                            document.renameTo(extension == null ? name :
                                name + "." + extension);
                        } else {
                            File newfile = new File(file.getParent(), extension == null ? name :
                                    name + "." + extension);

                            if (newfile.exists()) {
                                Toast.makeText(context, R.string.already_avail, Toast.LENGTH_LONG)
                                    .show();
                            } else {
                                // "fileren" is posted only on this branch, after the rename call.
                                file.renameTo(newfile);
                                EventBus.getDefault().post("fileren");
                            }
                        }
                        finish();
                    }
                }
        );
        builder.setNegativeButton(
                getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        );
        builder.show();
    }

    /**
     * handleOperation treats a null result as missing access to that path.
     */
    public final DocumentFile getDocumentFile(final String p) {
        File file = new File(p);
        return storageHelper.getDocumentFile(file);
    }

    // 501 renames the first file, 502 deletes the selected songs
    public final void handleOperation(int oprtn) {
        // A non-local path needs a saved tree URI and a matching DocumentFile; without them the
        // permission dialog opens instead, and the grant later replays this operation from
        // onActivityResult.
        switch (oprtn) {
            case 501:
                String path = filePaths.get(0);
                final String path1 = filePaths.get(0);
                if (MediaUtils.isLocalPath(path1)) {
                    showRenameDialog(this, path1, false);
                } else {
                    DocumentFile document;
                    if (!storageHelper.hasTreeUri()
                            || (document = storageHelper.getDocumentFile(new File(path1))) == null) {
                        showRequestDialog(this);
                    } else {
                        showRenameDialog(this, path1, true);
                    }
                }
                break;
            case 502:
                // Only currentPath, the first file, is checked here; other non-local files are
                // checked one by one inside DeleteFilesTask.
                if (!MediaUtils.isLocalPath(currentPath)) {
                    if (getDocumentFile(currentPath) == null) {
                        showRequestDialog(this);
                    } else {
                        showDeleteConfirm(this);
                    }
                } else {
                    showDeleteConfirm(this);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(
        final int requestCode,
        final int responseCode,
        final Intent intent) {

        // Any non-OK result closes the activity.
        if (responseCode != Activity.RESULT_OK) {
            finish();
        }
        // Only a successful result carrying data for request code 818 is handled as a tree grant.
        if (responseCode == Activity.RESULT_OK && intent != null &&
                requestCode == 818) {
            final Uri treeUri = intent.getData();
            String mls = treeUri + " uri";
            // Remember the granted tree URI.
            storageHelper.saveTreeUri(intent);

            // Persist access permissions.
            getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With the tree URI now saved, replaying the operation reopens its dialog instead of
            // the permission request.
            handleOperation(operation);
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme has to be set before super.onCreate for it to apply to this activity.
        if (prefs.getBoolean("key_blk_thme", false)) setTheme(R.style.TranslucentBlack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_fayalacess);
        // Touching the root layout outside the dialogs closes the activity.
        findViewById(R.id.layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                return true;
            }
        });
        storageHelper = new StorageHelper(this);
        Bundle b = getIntent().getExtras();
        itemIds = b.getLongArray("items");
        operation = b.getInt("oprtn");

        // Without ids no dialog opens, leaving only the layout, which a touch closes.
        if (null == itemIds) {
            return;
        }
        if (itemIds.length < 1) {
            return;
        }
        Uri mAudioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] mCursorCols = new String[]{
                MediaStore.Audio.Media.DATA
        };

        // The same "_id IN (...)" clause as in the delete dialog, here reading the DATA path
        // column.
        StringBuilder where = new StringBuilder(BaseColumns._ID + " IN (");
        for (int i = 0; i < itemIds.length; i++) {
            where.append(itemIds[i]);
            if (i < itemIds.length - 1) {
                where.append(",");
            }
        }
        where.append(")");

        Cursor mOriginCursor = MusicUtils.queryMedia(fayalaccessaudio.this, mAudioUri,
                mCursorCols,
                where.toString(), null, null);
        // If the query returns null, filePaths stays null and the check below returns.
        if (null != mOriginCursor) {
            filePaths = new ArrayList<>();
            if (mOriginCursor.moveToFirst()) {
                int tot = mOriginCursor.getCount();
                for (int i = 0; i < tot; i++) {
                    try {
                        File fromFile = new File(
                                mOriginCursor
                                    .getString(mOriginCursor.getColumnIndex(mCursorCols[0])));
                        // Paths whose file does not exist are dropped, so filePaths can be shorter
                        // than itemIds; a row that throws is skipped the same way.
                        if (fromFile.exists()) {
                            filePaths.add(fromFile.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mOriginCursor.moveToNext();
                }
                mOriginCursor.close();
                mOriginCursor = null;
            } else {
                filePaths = null;
            }
        }
        if (filePaths == null) {
            return;
        }
        if (filePaths.size() < 1) {
            return;
        }
        // Set before handleOperation, which uses it for the up-front delete access check.
        currentPath = filePaths.get(0);
        handleOperation(operation);
    }

    @Override
    public void onDestroy() {
        // Cancelling lets the background loop stop at its next isCancelled check.
        if (deleteTask != null && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        super.onDestroy();
    }

    /**
     * Deletes the selected files in the background. It first removes the ids from the playback
     * service, then deletes each path as a plain file or through its DocumentFile, and finally
     * removes the ids' rows from MediaStore if anything was deleted. It returns false when it
     * stops to request access and true otherwise.
     */
    public class DeleteFilesTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Incremented after each delete call that does not throw.
         */
        public int deletedCount = 0;

        public DeleteFilesTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            long[] mtrack_list = itemIds;
            // Skipped when MusicUtils.service is null, and errors from removeTracksById are
            // ignored so the files are still deleted.
            PlaybackRemote service = MusicUtils.service;
            if (service != null) {
                try {
                    service.removeTracksById(mtrack_list);
                } catch (Exception ignored) {
                }
            }

            for (String path: filePaths) {
                final String path1 = path;
                // A cancelled run stops before the next file and reports whether any file was
                // already deleted.
                if (isCancelled()) {
                    return deletedCount>0;
                }
                if (MediaUtils.isLocalPath(path)) {
                    try {
                        new File(path1).delete();
                        deletedCount += 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    DocumentFile document;
                    if (!storageHelper.hasTreeUri()
                            || (document = storageHelper.getDocumentFile(new File(path1))) == null) {
                        // No write access to this file yet: ask for it and stop here
                        currentPath = path1;
                        // showRequestDialog posts to the UI thread, so it can be called here.
                        // Returning FALSE keeps the activity open for the grant, whose result
                        // replays the operation.
                        showRequestDialog(fayalaccessaudio.this);
                        return Boolean.FALSE;
                    } else {
                        try {
                            document = storageHelper.getDocumentFile(new File(path1));
                            document.delete();
                            deletedCount += 1;

                        } catch (Exception e) {e.printStackTrace();}
                    }
                }
            }

            // Runs only when at least one file was deleted, and removes the audio rows for every
            // id in itemIds using the same clause as before.
            if (deletedCount>0) {

                try {
                    // Remove the deleted songs from the media store
                    StringBuilder where = new StringBuilder();
                    where.append(BaseColumns._ID + " IN (");
                    for (int i = 0; i < itemIds.length; i++) {
                        where.append(itemIds[i]);
                        if (i < itemIds.length - 1) {
                            where.append(",");
                        }
                    }
                    where.append(")");
                    getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            where.toString(), null);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // TRUE is returned even when deletedCount is zero, so onPostExecute still closes the
            // activity.
            return Boolean.TRUE;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {

                EventBus.getDefault().post("filedel");
                getContentResolver().notifyChange(Uri.parse("content://media"), null);
                finish();
            }
        }
    }
}
