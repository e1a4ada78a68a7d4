/*
 * Dismisses the dialog whichever button was clicked; the video view passed to the constructor is
 * not kept.
 */
package app.video.player;

import android.content.DialogInterface;

import com.pelnotra.player.mp3player.white.vidplyr.widget.sdVideoView;

/**
 * Dismisses the dialog on click.
 */
public class DismissOnClickListener implements DialogInterface.OnClickListener {

    public DismissOnClickListener(sdVideoView view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
