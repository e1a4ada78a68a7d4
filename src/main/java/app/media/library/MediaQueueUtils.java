/*
 * Turns library metadata into MediaSession queue items, giving each a media id built by
 * MediaIdHelper from browse categories and a queue id from its position. buildFirstArtistQueue
 * picks one artist from the library's artist-album map, collects that artist's songs through
 * getSongsByArtist, and passes them to buildQueue under the "__BY_ARTIST__" category.
 */
package app.media.library;

import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.media.util.MediaIdHelper;

/**
 * Builds playback queues from library songs.
 */
public class MediaQueueUtils {

    /**
     * Queue ids count from 0 in iteration order, so three tracks get 0, 1 and 2; an empty iterable
     * gives an empty list.
     */
    public static List<MediaSessionCompat.QueueItem> buildQueue(Iterable<MediaMetadataCompat> tracks, String... categories) {
        int count = 0;
        ArrayList<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (MediaMetadataCompat track : tracks) {
            String id = MediaIdHelper.createMediaId(
                    track.getDescription().getMediaId(),
                    categories);

            long duration = track.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder();

            // Set the display properties as well.
            MediaDescriptionCompat origDescription = track.getDescription();
            Bundle extras = origDescription.getExtras();
            if (extras == null)
                extras = new Bundle();
            // Duration goes into the extras because a description has no duration field of its
            // own.
            extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
            descBuilder.setExtras(extras)
                    .setMediaId(id)
                    .setTitle(origDescription.getTitle())
                    .setSubtitle(track.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setIconBitmap(origDescription.getIconBitmap())
                    .setIconUri(origDescription.getIconUri())
                    .setMediaUri(origDescription.getMediaUri())
                    .setDescription(origDescription.getDescription());

            MediaDescriptionCompat description = descBuilder.build();
            MediaSessionCompat.QueueItem item = new MediaSessionCompat.QueueItem(
                    description, count++);

            queue.add(item);
        }
        return queue;
    }

    public static List<MediaSessionCompat.QueueItem> buildFirstArtistQueue(MediaLibrary mLibrary) {
        // The "first" artist is whatever key the ConcurrentHashMap's key set yields first, which
        // follows hash order, not name order.
        Iterable<String> firstArtist = mLibrary.state != MediaLibrary.LibraryState.INITIALIZED
                ? Collections.<String>emptyList()
                : mLibrary.albumsByArtist.keySet();
        Iterator<String> i = firstArtist.iterator();
        // An uninitialized library or one with no artists yields an empty queue.
        if (!i.hasNext()) {
            return Collections.emptyList();
        }

        String artist = i.next();
        Iterable<MediaMetadataCompat> tracks = mLibrary.getSongsByArtist(artist);

        return buildQueue(tracks, "__BY_ARTIST__", artist);
    }
}
