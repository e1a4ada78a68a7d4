package app.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * Write access to a removable storage volume through the folder tree the user granted
 * (ACTION_OPEN_DOCUMENT_TREE). The granted tree's URI is kept in the default preferences.
 */
public class StorageHelper {
    public static final String KEY_TREE_URI = "sd_tree_uri";
    public final Context context;
    public final SharedPreferences prefs;

    public StorageHelper(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean hasTreeUri() {
        return prefs.getString(KEY_TREE_URI, null) != null;
    }

    /**
     * Stores the tree URI of an ACTION_OPEN_DOCUMENT_TREE result. The caller takes the persistable
     * permission itself.
     */
    public void saveTreeUri(Intent resultData) {
        Uri treeUri = resultData.getData();
        if (treeUri != null) {
            prefs.edit().putString(KEY_TREE_URI, treeUri.toString()).apply();
        }
    }

    /**
     * The document of file under the granted tree, e.g. /storage/1A2B-3C4D/Music/a.mp3 under the
     * tree of "1A2B-3C4D:"; null without a tree, for a file outside it, or one that doesn't exist.
     */
    public DocumentFile getDocumentFile(File file) {
        String stored = prefs.getString(KEY_TREE_URI, null);
        if (stored == null) return null;
        Uri treeUri = Uri.parse(stored);
        // A tree's document id is "<volume>:<path in the volume>".
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        int colon = treeId.indexOf(':');
        String volume = colon < 0 ? treeId : treeId.substring(0, colon);
        String treePath = colon < 0 ? "" : treeId.substring(colon + 1);

        String path = file.getAbsolutePath();
        String volumeRoot = "/storage/" + volume;
        if (!path.startsWith(volumeRoot + "/")) return null;
        String relative = path.substring(volumeRoot.length() + 1);
        if (treePath.length() > 0) {
            if (!relative.startsWith(treePath + "/")) return null;
            relative = relative.substring(treePath.length() + 1);
        }

        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        for (String name : relative.split("/")) {
            if (document == null) return null;
            if (name.length() > 0) document = document.findFile(name);
        }
        return document;
    }
}
