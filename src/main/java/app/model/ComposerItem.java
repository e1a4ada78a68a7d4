package app.model;

/**
 * A row of the composers page: a composer and how many songs name them.
 */
public class ComposerItem {
    public String name;
    public int songCount;

    public ComposerItem(String name, int songCount) {
        this.name = name;
        this.songCount = songCount;
    }
}
