/*
 * Handles the result of loading media on a cast device for the service reached through
 * owner.outer. It first broadcasts a cast-connected change, then on success seeks to zero and
 * starts playback if stopped; on failure it clears castMediaLoaded again.
 */
package app.playback.ui;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

public class CastLoadCallback implements ResultCallback<RemoteMediaClient.MediaChannelResult> {

    public final MediaPlaybackService.CastMediaLoader owner;

    public CastLoadCallback(MediaPlaybackService.CastMediaLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(RemoteMediaClient.MediaChannelResult result) {
        owner.outer.notifyChange("com.android.music.castupdateconnected");
        // Set before the status check and reset in the failure branch, so the flag stays true only
        // after a successful load.
        owner.outer.castMediaLoaded = true;

        if (result.getStatus().isSuccess()) {
            owner.outer.seek(0);

            if (!owner.outer.playing)
                owner.outer.play();
        } else {
            owner.outer.castMediaLoaded = false;
            new StringBuilder("Media loaded NOT successfully: ").append(result.getStatus()).toString();
        }
    }
}
