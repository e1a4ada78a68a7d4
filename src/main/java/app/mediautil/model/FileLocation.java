package app.mediautil.model;

/**
 * The songs of a folder and where one file stands among them.
 */
public class FileLocation {
    /** Null when nothing was found. */
    public long[] songIds;
    /** Index of the file among songIds; -1 when it is not in MediaStore, 0 when it doesn't exist. */
    public int position;

    public FileLocation(long[] songIds, int position) {
        this.songIds = songIds;
        this.position = position;
    }
}
