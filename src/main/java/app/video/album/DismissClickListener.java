/*
 * A dialog button listener whose only action is to dismiss the dialog it was clicked in.
 */
package app.video.album;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
