package app.model;

/**
 * A song found by the search screen.
 */
public class SongInfo {
    public long id;
    public long albumId;
    public String title;
    public String artist;
    public String album;
}
