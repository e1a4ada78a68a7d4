/*
 * Click handler that, when the player activity has a service, starts the current track alone from
 * index 0, cleans up the player, opens MainActivity and finishes itself.
 */
package app.playback.ui;

import android.content.Intent;
import android.view.View;

import app.mediautil.MusicUtils;

import com.pelnotra.player.mp3player.white.activity.MainActivity;
import com.pelnotra.player.mp3player.white.start.CheriyaPlayer;

public class OpenLibraryClickListener implements View.OnClickListener {
    public final CheriyaPlayer player;

    public OpenLibraryClickListener(CheriyaPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        // Without a service the click is ignored entirely.
        if (player.service != null) {
            long currentPlayingId = player.currentAudioId;

            // Ids below 1 return before any playback or navigation happens.
            if (currentPlayingId < 1L) {
                return;
            }

            MusicUtils.playAll(player, new long[]{currentPlayingId}, 0);
            player.cleanUp();

            player.startActivity(new Intent(player, MainActivity.class));
            player.finish();
        }
    }
}
