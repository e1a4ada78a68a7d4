/*
 * Acts on the choice made in a file row's popup menu on the folder page, running one of thirteen
 * actions (items 0 to 12) on that row's song file. Every action first maps the row position to an
 * index in host.entries, one lower when host.hasParentEntry is set, and most then turn the file's
 * absolute path into MediaStore song ids through MusicUtils.getSongIdsForPaths. Items 0 to 6 are
 * posted on a new Handler and so run after onItemClick returns; items 7 to 12 run at once. Any
 * other item number does nothing.
 */
package app.albums.ui;

import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import app.mediautil.model.FileLocation;
import app.mediautil.MusicUtils;
import app.playlist.PlaylistUtils;
import audio.PopupMenuHelper;

/**
 * Built per popup with the page and the row it was opened on; the position is fixed then, while
 * the entries are read only when the action runs.
 */
public class FolderSongActionListener implements PopupMenuHelper.OnMenuItemClickListener {

    /**
     * The folder page: supplies entries, hasParentEntry and the activity and context every action
     * needs.
     */
    public final FolderFragment host;
    /**
     * Adapter position of the row. With a parent row shown first, position 3 maps to entries[2];
     * without one, to entries[3].
     */
    public final int position;

    public FolderSongActionListener(FolderFragment t, int pos) {
        this.host = t;
        this.position = pos;
    }

    /**
     * item is the index of the chosen menu entry; the cases below follow the menu's order.
     */
    @Override
    public void onItemClick(View v, int item) {

        switch (item) {
            //play
            case 0:
                // Play: starts playback of the looked-up ids from index 0 (normally a single id).
                new Handler().post(new Runnable() {
                    public void run() {
                        MusicUtils.playAll(FolderSongActionListener.this.host.getLifecycleActivity(),
                                MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(),
                                        new String[]{FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath()}),
                                0);
                    }
                });
                break;

            //play next
            case 1:
                // Items 1 and 2 differ only in the last argument passed to enqueue.
                new Handler().post(new Runnable() {
                    public void run() {
                        // Passes enqueue the song's ids with the argument 2, against 3 for item 2
                        // below.
                        MusicUtils.enqueue(FolderSongActionListener.this.host.getLifecycleActivity(),
                                MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(),
                                        new String[]{FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath()}),
                                2);
                    }
                });
                break;

            case 2:
                new Handler().post(new Runnable() {
                    public void run() {
                        MusicUtils.enqueue(FolderSongActionListener.this.host.getLifecycleActivity(),
                                MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(),
                                        new String[]{FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath()}),
                                3);
                    }
                });
                break;

            case 3:
                new Handler().post(new Runnable() {
                    public void run() {
                        // Passes the File itself, not its path, to getFolderSongs and queues the
                        // songIds of the FileLocation it returns, with the same argument 3 as item
                        // 2.
                        FileLocation res = MusicUtils.getFolderSongs(FolderSongActionListener.this.host.getLifecycleActivity(), FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position]);
                        MusicUtils.enqueue(FolderSongActionListener.this.host.getLifecycleActivity(), res.songIds, 3);
                    }
                });
                break;

            case 4:
                new Handler().post(new Runnable() {
                    public void run() {
                        // Should the lookup return an empty array, current[0] throws and the catch
                        // only prints the trace, so no preview is shown.
                        try {
                            long[] current = MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(),
                                    new String[]{FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath()});
                            MusicUtils.showSongPreview(FolderSongActionListener.this.host.getLifecycleActivity(), current[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            case 5:
                new Handler().post(new Runnable() {
                    public void run() {
                        PlaylistUtils.addToPlaylist(FolderSongActionListener.this.host.getLifecycleActivity(),
                                MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(),
                                        new String[]{FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath()}));
                    }
                });
                break;

            case 6: //tags editor
                new Handler().post(new Runnable() {
                    public void run() {
                        try {
                            // The path is kept because the tag editor takes it along with the song
                            // id.
                            String path = FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath();
                            long[] ids = MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(), new String[]{path});
                            // Uses the first id only; the lookup was for this one path.
                            MusicUtils.openTagEditor(FolderSongActionListener.this.host.getLifecycleActivity(), ids[0], path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            case 7: //share
                // Share runs at once, with false as its last argument.
                MusicUtils.shareSongs(FolderSongActionListener.this.host.getLifecycleActivity(),
                        MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(),
                                new String[]{FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath()}),
                        false);
                break;

            case 8: //delete file
                // Delete passes every id found for the path.
                MusicUtils.deleteSongs(FolderSongActionListener.this.host.getLifecycleActivity(),
                        MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(),
                                new String[]{FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath()}));
                break;

            case 9: //audio edit
                // The try covers an empty id array, as in item 4: the editor is then not opened.
                try {
                    String path = FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath();
                    long id = MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(), new String[]{path})[0];
                    MusicUtils.openAudioEditor(FolderSongActionListener.this.host.getLifecycleActivity(), id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 10: //set as ringtone

                try {
                    // Ringtone: only the first id is used; an empty lookup ends in the catch
                    // without a ringtone being set.
                    long[] current = MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(),
                            new String[]{FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath()});
                    MusicUtils.setAsRingtone(FolderSongActionListener.this.host.getLifecycleActivity(), current[0]);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 11: //audio info

                try {
                    long[] current2 = MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(),
                            new String[]{FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath()});
                    // Shows the info dialog for the first id, with false as its last argument.
                    MusicUtils.showSongInfoDialog(FolderSongActionListener.this.host.getLifecycleActivity(), current2[0], false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 12:
                try {
                    // Bookmark: needs the song's title, duration and album id, which are read from
                    // the song's detail cursor.
                    long[] current = MusicUtils.getSongIdsForPaths(FolderSongActionListener.this.host.getLifecycleActivity(),
                            new String[]{FolderSongActionListener.this.host.entries[FolderSongActionListener.this.host.hasParentEntry ? FolderSongActionListener.this.position - 1 : FolderSongActionListener.this.position].getAbsolutePath()});
                    long id = current[0];
                    // Takes the page's context here, not its activity as the other items do.
                    Cursor cur = MusicUtils.getSongDetailsCursor(FolderSongActionListener.this.host.getContext(), id);
                    // An empty cursor leaves moveToFirst false, so nothing is saved for a song the
                    // store no longer lists.
                    if (cur != null && cur.moveToFirst()) {

                        // A missing column makes getColumnIndex return -1 and the read throw; the
                        // catch below then prints it and no bookmark is saved.
                        String name = cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                        long dur = cur.getLong(cur.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                        long art = cur.getLong(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                        // Saves the bookmark at position 0L, so it points to the start of the
                        // song, along with its duration.
                        MusicUtils.saveBookmark(FolderSongActionListener.this.host.getContext(), id, art, name, 0L, dur);
                    }
                    // Closes the cursor whether or not a row was found.
                    if (cur != null) {
                        cur.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
