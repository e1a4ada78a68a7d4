package player.source;

/**
 * Stand-in (stubs/) for the data-source type of a video player library that can't be had.
 * app.permission.dialog.FileDataSource implements it; nothing reads through it, so it has no
 * members.
 */
public interface ReadableSource {
}
