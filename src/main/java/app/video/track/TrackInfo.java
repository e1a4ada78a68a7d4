/*
 * Pairs a track index with its MediaTrack; both are final and set once.
 */
package app.video.track;

import player.media.MediaTrack;

import java.util.Locale;

public class TrackInfo {
    public final int index;
    public final MediaTrack info;

    public TrackInfo(int index, MediaTrack info) {
        this.index = index;
        this.info = info;

        String.format(Locale.US, "# %d: %s", index, info.getDescription());
    }
}
