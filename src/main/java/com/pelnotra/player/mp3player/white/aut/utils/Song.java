package com.pelnotra.player.mp3player.white.aut.utils;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * A song of the media library: its MediaStore id, its metadata and, once queued, its queue item.
 */
public class Song {
    public final long id;
    public final MediaMetadataCompat metadata;
    public final MediaSessionCompat.QueueItem queueItem;

    public Song(long id, MediaMetadataCompat metadata, MediaSessionCompat.QueueItem queueItem) {
        this.id = id;
        this.metadata = metadata;
        this.queueItem = queueItem;
    }
}
