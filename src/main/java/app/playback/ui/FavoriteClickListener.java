/*
 * Click handler that opens MusicUtils' audio editor on the player activity's current track id.
 */
package app.playback.ui;

import android.view.View;

import app.mediautil.MusicUtils;

import com.pelnotra.player.mp3player.white.start.CheriyaPlayer;

public class FavoriteClickListener implements View.OnClickListener {
    public final CheriyaPlayer player;

    public FavoriteClickListener(CheriyaPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        try {
            long currentPlayingId = player.currentAudioId;

            // Ids below 1 mean no valid track, so nothing is opened.
            if (currentPlayingId < 1L) {
                return;
            }

            MusicUtils.openAudioEditor(player, currentPlayingId);
        } catch (Exception e) {
            // Any exception from the editor call is printed and swallowed.
            e.printStackTrace();
        }
    }
}
