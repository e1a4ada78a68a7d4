/*
 * Click handler that shares the player activity's current track through MusicUtils.shareSongs; ids
 * below 1 are ignored. Unlike the delete and edit handlers, it catches no exceptions.
 */
package app.playback.ui;

import android.view.View;

import app.mediautil.MusicUtils;

import com.pelnotra.player.mp3player.white.start.CheriyaPlayer;

public class QueueClickListener implements View.OnClickListener {
    public final CheriyaPlayer player;

    public QueueClickListener(CheriyaPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        long currentPlayingId = player.currentAudioId;

        if (currentPlayingId < 1L) {
            return;
        }

        MusicUtils.shareSongs(player, new long[]{currentPlayingId}, false);
    }
}
