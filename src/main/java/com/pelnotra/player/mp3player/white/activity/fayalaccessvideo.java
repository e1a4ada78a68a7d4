/*
 * Activity that renames or deletes video files given as paths in the "paths" extra, asking for
 * storage-tree access when a file is not on a local path. onCreate takes the paths and the "oprtn"
 * code and calls handleOperation, which opens the rename dialog for the first path or a delete
 * confirmation for all of them. Deletion runs on the main thread inside the dialog's OK handler
 * and removes each file's MediaStore video row by its DATA path. A rename asks the media scanner
 * to scan the result, and a grant returning with request code 818 is saved before the same
 * operation is replayed.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.storage.PermissionRequestDialog;
import app.storage.StorageHelper;

import app.mediautil.MediaUtils;

import com.pelnotra.player.mp3player.white.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class fayalaccessvideo extends LanguageActivity {

    /**
     * Paths exactly as given in the "paths" extra; the delete dialog lists only those that exist
     * but tries to delete all of them.
     */
    public ArrayList<String> filePaths;
    /**
     * Starts as the first path; the delete loop overwrites it with the path that lacked tree
     * access.
     */
    public String currentPath;

    public StorageHelper storageHelper;
    public SharedPreferences prefs;
    /**
     * Operation code from the "oprtn" extra, replayed by onActivityResult after a grant.
     */
    public int operation;

    /**
     * Posts to the UI thread; the context must be an Activity or the cast throws.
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
     * Builds a numbered list of the file names in the message and deletes every given path on OK.
     * Numbers follow list positions and skip missing files: if the second of three is gone, the
     * list shows 1 and 3.
     */
    public final void showDeleteConfirm(final Context context, final ArrayList<String> filesToRemove) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.delete));

        String filesDesc;
        int size;
        if (filesToRemove != null && (size = filesToRemove.size()) >= 1) {
            StringBuilder filesToDel = new StringBuilder();
            if (size > 1) {
                // The count header appears only for more than one file, e.g. "(3 " followed by the
                // filez string and ")".
                filesToDel.append("(").append(size + " " + getString(R.string.filez)).append(")");
            }
            for (int i = 0; i < size; i++) {
                File file = new File(filesToRemove.get(i));
                if (file.exists()) {
                    filesToDel.append(System.getProperty("line.separator"));
                    filesToDel.append((i + 1) + ".").append(file.getName());
                }
            }
            filesDesc = filesToDel.toString();
        } else {
            filesDesc = null;
        }

        builder.setMessage(String.format(getString(R.string.delete_song_desc), filesDesc));
        builder.setPositiveButton(
                getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each file is deleted and its MediaStore row is removed by matching DATA to the
                // path; an error on one file is printed and the loop moves on.
                for (String path: filesToRemove) {
                    if (MediaUtils.isLocalPath(path)) {
                        try {
                            File f = new File(path);
                            f.delete();
                            getContentResolver()
                                .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Video.Media.DATA + "=?",
                                    new String[]{path});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DocumentFile document;
                        if (!storageHelper.hasTreeUri()
                                || (document = storageHelper.getDocumentFile(new File(path))) == null) {
                            // No write access to this file yet: ask for it and stop here
                            currentPath = path;
                            // The loop stops at the first non-local file without a document, so
                            // later paths wait until access is granted and the operation replays,
                            // while files already deleted in this pass stay deleted.
                            showRequestDialog(fayalaccessvideo.this);
                            EventBus.getDefault().post("filedel");
                            return;
                        } else {
                            try {
                                File f = new File(path);
                                document = storageHelper.getDocumentFile(f);
                                document.delete();
                                getContentResolver()
                                    .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Video.Media.DATA + "=?",
                                        new String[]{path});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // After a full pass, listeners get "filedel" and the activity closes.
                EventBus.getDefault().post("filedel");
                finish();
            }
        });
        builder.setNegativeButton(
                getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        finish();
                    }
                }

        );
        builder.show();
    }

    /**
     * Shows the name without its extension, then renames on OK with the old extension added back.
     */
    public final void showRenameDialog(final Context context, final String path, final boolean useSaf) {

        String file_name = FilenameUtils.getName(path);
        // The extension is read from the file name, and an empty one becomes null; for "clip.mp4"
        // the box shows "clip" and typing "movie" gives "movie.mp4".
        String extension = (FilenameUtils.getExtension(file_name).isEmpty() ? null : FilenameUtils.getExtension(file_name));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.rename));
        // The edit box comes from the lay_edittext layout, found by the playlist_name id.
        View alertViewLay = getLayoutInflater().inflate(R.layout.lay_edittext, null);
        final EditText input = alertViewLay.findViewById(R.id.playlist_name);
        if (extension != null) {
            file_name = file_name.substring(0, file_name.lastIndexOf("."));
        }
        input.setText(file_name);
        builder.setView(alertViewLay);
        builder.setPositiveButton(
                getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString();
                        File file = new File(path);
                        // Both branches ask the media scanner to scan the renamed item and post
                        // "fileren".
                        if (useSaf) {
                            DocumentFile document = storageHelper.getDocumentFile(file);
                            document.renameTo(extension == null ? name :
                                    name + "." + extension);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                document.getUri()));
                            EventBus.getDefault().post("fileren");
                        } else {
                            File newfile = new File(file.getParent(), extension == null ? name :
                                    name + "." + extension);
                            // An existing target only shows a toast; the activity still finishes
                            // below.
                            if (newfile.exists()) {
                                Toast.makeText(context, R.string.already_avail, Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                file.renameTo(newfile);
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(newfile)));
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
                    public void onClick(DialogInterface dialog, int i) {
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

    // 501 renames the first file, 502 deletes all given files
    public final void handleOperation(int oprtn) {
        // A non-local path needs a saved tree URI and a matching DocumentFile; otherwise the
        // permission dialog opens, and the grant replays this operation.
        switch (oprtn) {
            case 501:
                String path = filePaths.get(0);
                if (MediaUtils.isLocalPath(path)) {
                    showRenameDialog(this, path, false);
                } else {
                    DocumentFile document;
                    if (!storageHelper.hasTreeUri()
                            || (document = storageHelper.getDocumentFile(new File(path))) == null) {
                        showRequestDialog(this);
                    } else {
                        showRenameDialog(this, path, true);
                    }
                }
                break;
            case 502:
                // Only the first path is checked here; other non-local paths are checked inside
                // the delete loop.
                if (!MediaUtils.isLocalPath(currentPath)) {
                    if (getDocumentFile(currentPath) == null) {
                        showRequestDialog(this);
                    } else {
                        showDeleteConfirm(this, filePaths);
                    }
                } else {
                    showDeleteConfirm(this, filePaths);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(
        final int requestCode, final int responseCode, final Intent intent) {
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

            // With the tree URI saved, replaying the operation reopens its dialog.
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
        filePaths = b.getStringArrayList("paths");
        operation = b.getInt("oprtn");

        // Without paths no dialog opens, leaving only the layout, which a touch closes.
        if (null == filePaths) {
            return;
        }
        if (filePaths.size() < 1) {
            return;
        }
        // Set before handleOperation, which uses it for the up-front delete access check.
        currentPath = filePaths.get(0);
        handleOperation(operation);
    }

}
