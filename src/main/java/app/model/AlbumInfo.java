package app.model;

/**
 * An album found by the search screen.
 */
public class AlbumInfo {
    public long albumId;
    public String albumName;
    public String artist;
}
