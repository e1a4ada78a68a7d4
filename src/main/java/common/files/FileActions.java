package common.files;

import android.content.Context;
import android.content.Intent;

import com.pelnotra.player.mp3player.white.activity.fayalaccessvideo;

import java.util.ArrayList;

/**
 * Operations on files given by path, run by fayalaccessvideo (which asks for SD-card access when
 * it needs it).
 */
public final class FileActions {

    private FileActions() {
    }

    /**
     * Starts fayalaccessvideo on the paths with the operation code, e.g. 502 to delete them.
     */
    public static void deleteFiles(Context context, ArrayList<String> paths, int operation) {
        Intent intent = new Intent(context, fayalaccessvideo.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("oprtn", operation);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
