package app.model;

/**
 * An artist found by the search screen.
 */
public class ArtistInfo {
    public long artistId;
    public String artistName;
    public int albumCount;
    public int songCount;
}
