/*
 * Entry in the album list; callers cast type 0 to BucketItem.
 */
package app.video.album;

public interface MediaItem {
    public int getType();
}
