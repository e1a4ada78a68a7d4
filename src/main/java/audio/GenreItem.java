package audio;

/**
 * A row of the genres page.
 */
public class GenreItem {
    public long id;
    public String name;
    public int songCount;

    public GenreItem(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
