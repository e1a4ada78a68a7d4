/*
 * Click handler that deletes the track the player activity currently holds, passing its id to
 * MusicUtils.deleteSongs as a one-element array.
 */
package app.playback.ui;

import android.view.View;

import app.mediautil.MusicUtils;

import com.pelnotra.player.mp3player.white.start.CheriyaPlayer;

public class DeleteClickListener implements View.OnClickListener {
    public final CheriyaPlayer player;

    public DeleteClickListener(CheriyaPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        try {
            long currentPlayingId = player.currentAudioId;

            // Ids below 1 mean there is no valid track, so the click does nothing.
            if (currentPlayingId < 1L) {
                return;
            }

            MusicUtils.deleteSongs(player, new long[]{currentPlayingId});
        } catch (Exception e) {
            // Failures are only printed, so a click never crashes the activity.
            e.printStackTrace();
        }
    }
}
