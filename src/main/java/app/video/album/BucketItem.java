/*
 * Holds one album bucket's row id, label, item count and selection and recency flags, and reports
 * type 0.
 */
package app.video.album;

public class BucketItem implements MediaItem {


    public BucketItem() {
        super();
    }

    public long rowId;
    public String label;
    public int count;
    public boolean selected;
    public boolean recent;


    @Override
    public int getType() {
        return 0;
    }
}
