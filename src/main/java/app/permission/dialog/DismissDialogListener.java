package app.permission.dialog;

import android.content.DialogInterface;

/**
 * A {@link DialogInterface.OnClickListener} that dismisses the dialog.
 */
public class DismissDialogListener implements DialogInterface.OnClickListener {

    /**
     * Any button dismisses the dialog, whichever index is passed in.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
