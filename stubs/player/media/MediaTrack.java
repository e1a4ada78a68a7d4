package player.media;

/**
 * Stand-in (stubs/) for the track-info type of a video player library that can't be had: one
 * track of the open file, as MediaPlayerWrapper.getTrackInfo gives it.
 */
public interface MediaTrack {
    /** MediaPlayer.TrackInfo's MEDIA_TRACK_TYPE_* value. */
    int getTrackType();

    String getDescription();
}
