package com.pelnotra.player.mp3player.white.sak.vid;

/**
 * One video row of a bucket: uri is the MediaStore id, contentUri its content:// address, path the
 * file path (DATA), duration formatted "mm:ss" and dateAdded the DATE_ADDED seconds as text.
 */
public class VideoItem {
    public final Long uri;
    public final String title;
    public final String duration;
    public final String contentUri;
    public final String path;
    public final String dateAdded;

    public VideoItem(long id, String title, String duration, String contentUri, String path, String dateAdded) {
        this.uri = id;
        this.title = title;
        this.duration = duration;
        this.contentUri = contentUri;
        this.path = path;
        this.dateAdded = dateAdded;
    }
}
