/*
 * Holds one audio track's metadata in final fields that the constructor sets once.
 */
package audio;

import java.io.File;

public class TrackInfo {

    public final String title;
    public final String artist;
    public final String album;
    public final File file;
    public final String albumArt;
    public final String path;
    public final String displayName;
    public final int size;
    public final int duration;

    /**
     * The parameter order is not the field order: duration comes before size, and path and
     * displayName come last, so callers must follow this order.
     */
    public TrackInfo(final String title, final String artist, final String album, final File file,
                     final String albumArt, final long albumId,
                     final int duration, final int size, String path, String displayName) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.file = file;
        this.albumArt = albumArt;
        this.duration = duration;
        this.size = size;
        this.path = path;
        this.displayName = displayName;
    }
}
