package app.model;

/**
 * A row of the years page: a year and how many songs carry it.
 */
public class AlbumItem {
    public int year;
    public int songCount;

    public AlbumItem(int year, int songCount) {
        this.year = year;
        this.songCount = songCount;
    }
}
