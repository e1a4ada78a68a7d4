/*
 * Does nothing on click; the dialog's own button handling closes it.
 */
package app.playlist;

import android.content.DialogInterface;

public class IgnoreClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
