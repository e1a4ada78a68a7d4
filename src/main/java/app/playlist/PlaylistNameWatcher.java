/*
 * Watches a playlist name field and enables the dialog's positive button only when the name is
 * non-empty and no stored playlist already has it. Each keystroke runs a count query, and a toast
 * warns when the name is taken.
 */
package app.playlist;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.db.AppDatabase;

public class PlaylistNameWatcher implements TextWatcher {
    public final AlertDialog dialog;
    public final Context context;

    public PlaylistNameWatcher(AlertDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newtext = s.toString();
        // Only empty text reaches the else branch and disables the button.
        if (!newtext.equals(null) && !newtext.equals("")) {
            try {
                int songtype = AppDatabase.getInstance(context).playlistDao().countPlaylistsByName(newtext);
                // Any nonzero count, even from duplicate rows, counts as taken.
                boolean exists = songtype != 0;
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!exists);
                if (exists) {
                    Toast.makeText(context, R.string.already_avail, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // If the query fails, the button keeps whatever state the last keystroke left it
                // in.
                e.printStackTrace();
            }
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
