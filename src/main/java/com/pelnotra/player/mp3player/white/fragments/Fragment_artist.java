/*
 * Lists the device's artists and lets the user open, play, queue or delete an artist's songs.
 * refresh starts a background loadAlbums task that fetches the artist cursor from MusicUtilities.
 * On the main thread, the task binds that cursor to the ListFragment's list through Adapter_artist
 * and replaces the built-in progress indicator with the list. A tap hands Activity_main a song
 * cursor found by the artist's _ID, together with the artist name. A long press opens a five-item
 * dialog whose choice turns that _ID into song ids for MusicUtilities. The single
 * asynch_load_playlist field is the shared state that refresh, onDestroyView and onDestroy cancel
 * when it is unfinished.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.player.mp3player.white.Activity_main;
import com.pelnotra.player.mp3player.white.MusicUtilities;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.adapters.Adapter_artist;

public class Fragment_artist extends ListFragment {

    /**
     * Latest load task, kept so it can be cancelled before a reload and on teardown.
     */
    private loadAlbums asynch_load_playlist;


    /**
     * Returns a plain instance with no arguments set, so getArguments() returns null for it.
     */
    public static Fragment_artist newInstance(int page, String title) {

        Fragment_artist fragmentFirst = new Fragment_artist();
        return fragmentFirst;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    /**
     * By this point ListFragment's content view exists, so getListView() can be used. The list
     * shows its progress indicator until the loader calls setListShown(true).
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refresh();
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {

                // The tapped item is cast to a Cursor; artist rows are read from its ARTIST and
                // _ID columns.
                final Cursor cursor = (Cursor) adapterView
                        .getItemAtPosition(i);


                // An empty cursor, or a host other than Activity_main, leads to no action.
                if (cursor != null && cursor.getCount() >= 1) {
                    if (getActivity() instanceof Activity_main) {

                        // The work is deferred through a main-thread Handler, so the name and id
                        // are read from the cursor only when the Runnable runs.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Songs are looked up by the artist's numeric _ID with code 100,
                                // the same code loadAlbums passes for the artist list, and the
                                // name becomes the list's title.
                                final String title = cursor.getString(cursor
                                        .getColumnIndex(MediaStore.Audio.Artists.ARTIST));


                                ((Activity_main) getActivity()).setListdata(MusicUtilities.getSongCursorForArtiAlbu(getActivity(),
                                        cursor.getLong(cursor
                                                .getColumnIndex(MediaStore.Audio.Artists._ID)), 100
                                ), title);


                            }
                        });

                    }


                }

            }
        });
        // Long press shows the action dialog. Returning true consumes it, so no item click
        // follows.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Cursor cursor = (Cursor) parent
                        .getItemAtPosition(position);


                if (cursor != null && cursor.getCount() >= 1) {
                    if (getActivity() instanceof Activity_main) {


                        // Name and id are both captured as strings when the dialog opens. The name
                        // titles the dialog and is passed to the delete; the id selects which
                        // songs are deleted.
                        final String title = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                        final String artistId = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Artists._ID));


                        // Item positions map to which: 0 play, 1 play next, 2 add to queue, 3 add
                        // to playlist, 4 delete.
                        new MaterialDialog.Builder(getActivity())
                                .title(title)
                                .negativeText(android.R.string.cancel)
                                .items(new String[]{getActivity().getResources().getString(R.string.play), getActivity().getResources().getString(R.string.play_next), getActivity().getResources().getString(R.string.ad_to_queue), getActivity().getResources().getString(R.string.ad_to_playlist), getActivity().getResources().getString(R.string.delete)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {


                                        // Cases 0 to 3 re-read the _ID column as a string inside a
                                        // posted Runnable (the local named title holds that id)
                                        // and pass it to getSongsIdsFromArtistid.
                                        switch (which) {
                                            case 0:

                                                if (cursor != null && cursor.getCount() >= 1) {
                                                    if (getActivity() instanceof Activity_main) {
                                                        new Handler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                final String title = cursor.getString(cursor
                                                                        .getColumnIndex(MediaStore.Audio.Artists._ID));
                                                                MusicUtilities.playAll(getActivity(), MusicUtilities.getSongsIdsFromArtistid(getActivity(), title), 0);
                                                            }
                                                        });
                                                    }
                                                }


                                                break;
                                            case 1:

                                                if (cursor != null && cursor.getCount() >= 1) {
                                                    if (getActivity() instanceof Activity_main) {
                                                        new Handler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                final String title = cursor.getString(cursor
                                                                        .getColumnIndex(MediaStore.Audio.Artists._ID));
                                                                // Play next and add to queue differ only in the last
                                                                // argument to addToCurrentQueue: 2 here and 3 in the
                                                                // next case.
                                                                MusicUtilities.addToCurrentQueue(getActivity(), MusicUtilities.getSongsIdsFromArtistid(getActivity(), title), 2);
                                                            }
                                                        });
                                                    }
                                                }

                                                break;
                                            case 2:

                                                if (cursor != null && cursor.getCount() >= 1) {
                                                    if (getActivity() instanceof Activity_main) {
                                                        new Handler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                final String title = cursor.getString(cursor
                                                                        .getColumnIndex(MediaStore.Audio.Artists._ID));
                                                                MusicUtilities.addToCurrentQueue(getActivity(), MusicUtilities.getSongsIdsFromArtistid(getActivity(), title), 3);
                                                            }
                                                        });
                                                    }
                                                }

                                                break;
                                            case 3:

                                                if (cursor != null && cursor.getCount() >= 1) {
                                                    if (getActivity() instanceof Activity_main) {
                                                        new Handler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                final String title = cursor.getString(cursor
                                                                        .getColumnIndex(MediaStore.Audio.Artists._ID));
                                                                MusicUtilities.add_to_plylst(getActivity(), MusicUtilities.getSongsIdsFromArtistid(getActivity(), title));
                                                            }
                                                        });
                                                    }
                                                }

                                                break;

                                            case 4:
                                                // Delete runs at once, without posting, and uses the
                                                // values captured on long press: songs are found by
                                                // artistId, and deleteTracks receives the artist
                                                // name.
                                                if (cursor != null && cursor.getCount() >= 1) {
                                                    final String ALBUM_NAME = artistId;
                                                    final String album_NAME = title;
                                                    long[] items = MusicUtilities.getSongsIdsFromArtistid(getActivity(), ALBUM_NAME);

                                                    MusicUtilities.deleteTracks(getActivity(), items, album_NAME);
                                                }
                                                break;

                                        }
                                    }
                                }).show();
                    }

                }
                return true;
            }
        });

        // Enables the draggable fast-scroll thumb for long artist lists.
        getListView().setFastScrollEnabled(true);


    }

    /**
     * Cancels an unfinished load, with interrupt, before starting a fresh one, so only the newest
     * task binds its cursor.
     */
    public void refresh() {
        if (asynch_load_playlist != null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED)
            asynch_load_playlist.cancel(true);
        asynch_load_playlist = new loadAlbums();
        asynch_load_playlist.execute();

    }


    /**
     * Loads the artist cursor off the main thread and binds it on the main thread.
     */
    private class loadAlbums extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... objects) {
            // The code 100 matches the one used for an artist's song cursor on tap.
            return MusicUtilities.getCursorArtiAlbuGend(getActivity(), 100);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A cancelled task or a null cursor skips binding, which leaves the progress indicator
            // showing.
            if (!isCancelled() && result != null) {

                // Maps the ARTIST column to txt_title in each row_item_library_list row.
                String[] from = {MediaStore.Audio.Artists.ARTIST};
                int[] to = {R.id.txt_title};

                Adapter_artist adapter_album = new Adapter_artist(getActivity(), R.layout.row_item_library_list, (Cursor) result, from, to, 2);

                setListAdapter(adapter_album);

                // Hides ListFragment's progress indicator and shows the list that now holds the
                // adapter.
                setListShown(true);

            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops an unfinished load so its onPostExecute cannot set an adapter on a list view that
        // no longer exists.
        if (asynch_load_playlist != null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED) {
            asynch_load_playlist.cancel(true);
            asynch_load_playlist = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Same guard as onDestroyView, for a task still unfinished when the fragment itself is
        // destroyed.
        if (asynch_load_playlist != null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED) {
            asynch_load_playlist.cancel(true);
            asynch_load_playlist = null;
        }
        super.onDestroy();
    }
}
