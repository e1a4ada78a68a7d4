/*
 * Runnable that clears the service's pending flag, but only when the service has a player; with a
 * null player the flag is left unchanged.
 */
package app.playback.ui;

import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

public class ClearPendingRunnable implements Runnable {
    public final MediaPlaybackService service;

    public ClearPendingRunnable(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public void run() {
        final MediaPlaybackService service = this.service;
        if (service.player != null)
            service.pending = false;
    }
}
