/*
 * Shows the device's albums in a grid and lets the user open, play, queue or delete an album's
 * songs. refresh starts a background loadAlbums task that fetches an album cursor from
 * MusicUtilities. Back on the main thread, the task binds that cursor to the grid through
 * Adapter_album and hides the activity's progress bar. A tap hands Activity_main the album's song
 * cursor and name, while a long press opens a five-item dialog whose choice is turned into the
 * album's song ids for MusicUtilities. The grid reference and the single asynch_load_playlist task
 * are the shared state, and both onDestroyView and onDestroy cancel an unfinished load.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.player.mp3player.white.Activity_main;
import com.pelnotra.player.mp3player.white.MusicUtilities;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.adapters.Adapter_album;
import com.pelnotra.player.mp3player.white.utils.common;

public class Fragment_album extends Fragment {

    /**
     * Looked up in onActivityCreated and null before that, which is why setGridColumn checks it
     * first.
     */
    GridView gridview_album;
    /**
     * Holds the latest load task so refresh and the teardown methods can cancel it while it is
     * still pending or running.
     */
    private loadAlbums asynch_load_playlist;

    /**
     * Creates a fragment whose arguments carry the page number under the key "someInt", which
     * onCreate reads back.
     */
    public static Fragment_album newInstance(int page, String title) {

        Fragment_album fragmentFirst = new Fragment_album();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments().getInt("someInt", 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching (false) because the fragment manager adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_album, container, false);

        return view;
    }

    /**
     * Sets 4 columns in landscape and 2 in portrait, as reported by common.is_land. Does nothing
     * while the grid has not been looked up yet, e.g. if a configuration change arrives before
     * onActivityCreated.
     */
    private void setGridColumn() {

        if (gridview_album != null) {
            if (common.is_land(getActivity())) {
                gridview_album.setNumColumns(4);
            } else {
                gridview_album.setNumColumns(2);
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout, and the column count is fixed before any adapter is bound.
        gridview_album = (GridView) getView().findViewById(R.id.gridview_album);
        setGridColumn();
        // The load runs in the background, so the grid stays empty until onPostExecute sets the
        // adapter; the listeners below are attached in the meantime.
        refresh();

        gridview_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {

                // The grid's item at the tapped position is cast to a Cursor, and the album name
                // is taken from its ALBUM column.
                final Cursor cursor = (Cursor) adapterView
                        .getItemAtPosition(i);


                // An empty cursor, or a host other than Activity_main (the only type with
                // setListdata), leads to no action.
                if (cursor != null && cursor.getCount() >= 1) {
                    if (getActivity() instanceof Activity_main) {

                        // Posting to a Handler on the main thread defers the work until after the
                        // click callback returns, so the cursor is read only when the Runnable
                        // runs.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The album is identified by its name. The song cursor is looked
                                // up with code 101, the same code loadAlbums passes for the album
                                // list, and the name is handed over as the list's title.
                                final String title = cursor.getString(cursor
                                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM));


                                ((Activity_main) getActivity()).setListdata(MusicUtilities.getSongCursorForArtiAlbu(getActivity(),
                                        title, 101
                                ), title);


                            }
                        });
                    }


                }


            }
        });


        // Long press shows an action dialog for the album instead of opening it.
        gridview_album.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                final Cursor cursor = (Cursor) parent
                        .getItemAtPosition(position);


                if (cursor != null && cursor.getCount() >= 1) {
                    if (getActivity() instanceof Activity_main) {


                        // The name is captured once, when the dialog opens; it titles the dialog
                        // and is the value the delete option uses.
                        final String title = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Albums.ALBUM));


                        // The order of this array fixes the meaning of which in onSelection: 0
                        // play, 1 play next, 2 add to queue, 3 add to playlist, 4 delete.
                        // Reordering the items requires reordering the cases.
                        new MaterialDialog.Builder(getActivity())
                                .title(title)
                                .negativeText(android.R.string.cancel)
                                .items(new String[]{getActivity().getResources().getString(R.string.play), getActivity().getResources().getString(R.string.play_next), getActivity().getResources().getString(R.string.ad_to_queue), getActivity().getResources().getString(R.string.ad_to_playlist), getActivity().getResources().getString(R.string.delete)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {


                                        // Cases 0 to 3 read the album name again from the cursor
                                        // inside a posted Runnable. getSongsIdsFromAlbum_name then
                                        // turns that name into the song ids to act on.
                                        switch (which) {
                                            case 0:

                                                if (cursor != null && cursor.getCount() >= 1) {
                                                    if (getActivity() instanceof Activity_main) {
                                                        new Handler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                final String title = cursor.getString(cursor
                                                                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                                                                MusicUtilities.playAll(getActivity(), MusicUtilities.getSongsIdsFromAlbum_name(getActivity(), title), 0);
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
                                                                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                                                                // Play next and add to queue both call
                                                                // addToCurrentQueue with the same ids and differ
                                                                // only in the last argument: 2 here, 3 in the next
                                                                // case.
                                                                MusicUtilities.addToCurrentQueue(getActivity(), MusicUtilities.getSongsIdsFromAlbum_name(getActivity(), title), 2);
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
                                                                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                                                                MusicUtilities.addToCurrentQueue(getActivity(), MusicUtilities.getSongsIdsFromAlbum_name(getActivity(), title), 3);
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
                                                                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                                                                MusicUtilities.add_to_plylst(getActivity(), MusicUtilities.getSongsIdsFromAlbum_name(getActivity(), title));
                                                            }
                                                        });
                                                    }
                                                }

                                                break;

                                            case 4:
                                                // Delete runs directly in the callback without
                                                // posting. It uses the name captured when the dialog
                                                // opened rather than re-reading the cursor, and
                                                // deleteTracks gets both the ids and that name.
                                                if (cursor != null && cursor.getCount() >= 1) {
                                                    final String ALBUM_NAME = title;
                                                    long[] items = MusicUtilities.getSongsIdsFromAlbum_name(getActivity(), ALBUM_NAME);

                                                    MusicUtilities.deleteTracks(getActivity(), items, ALBUM_NAME);
                                                }
                                                break;

                                        }
                                    }
                                }).show();
                    }

                }
                // Returning true marks the long press as handled, so AdapterView does not also
                // fire the item click afterwards.
                return true;
            }
        });


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only reached when the host activity handles configuration changes itself; otherwise the
        // fragment is recreated and onActivityCreated sets the columns again.
        super.onConfigurationChanged(newConfig);


        setGridColumn();

    }


    /**
     * Cancels a task that is still pending or running, with interrupt, before starting a new one,
     * so only the latest load binds its cursor. A finished task is simply replaced.
     */
    public void refresh() {
        if (asynch_load_playlist != null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED)
            asynch_load_playlist.cancel(true);
        asynch_load_playlist = new loadAlbums();
        asynch_load_playlist.execute();

    }


    /**
     * The generic types are all Object, so onPostExecute casts the result to Cursor.
     */
    private class loadAlbums extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... objects) {
            // Runs on the background thread; the code 101 is the same one passed to
            // getSongCursorForArtiAlbu when an album is tapped.
            return MusicUtilities.getCursorArtiAlbuGend(getActivity(), 101);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A cancelled task or a null cursor leaves the current adapter and the progress bar
            // untouched.
            if (!isCancelled() && result != null) {

                // Maps the ALBUM column to the txt_album view of each row_item_album cell.
                String[] from = {MediaStore.Audio.Albums.ALBUM};
            int[] to = {R.id.txt_album};

                Adapter_album adapter_album = new Adapter_album(getActivity(), R.layout.row_item_album, (Cursor) result, from, to, 2);


                gridview_album.setAdapter(adapter_album);


                // progressBar2 is looked up in the activity's layout, not in the fragment's own
                // view.
                getActivity().findViewById(R.id.progressBar2).setVisibility(View.GONE);

            }
        }
    }


    @Override
    public void onDestroyView() {
        // Cancelling here keeps a late onPostExecute from touching gridview_album after the view
        // is gone. The field is cleared only when a task was actually cancelled.
        if (asynch_load_playlist != null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED) {
            asynch_load_playlist.cancel(true);
            asynch_load_playlist = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Same guard as onDestroyView, covering a task that is still unfinished when the fragment
        // itself is destroyed.
        if (asynch_load_playlist != null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED) {
            asynch_load_playlist.cancel(true);
            asynch_load_playlist = null;
        }
        super.onDestroy();
    }

}
