/*
 * Shows the device's MediaStore playlists in a list and lets the user play, queue, rename, edit or
 * delete each one. A loadAlbums AsyncTask reads the playlists off the main thread and refills
 * total_album in place; the adapter and every click handler read that same list. onActivityCreated
 * must run before a load completes, because it creates the list and adapter that onPostExecute
 * fills. Loads start from setMenuVisibility(true) through refresh, and onDestroyView and onDestroy
 * cancel any load still running.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.player.mp3player.white.MusicUtilities;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.adapters.adapter_playlist;
import com.pelnotra.player.mp3player.white.extras.playlistobj;
import com.pelnotra.player.mp3player.white.utils.PlaylistUtil;

import java.util.ArrayList;

public class Fragment_playlist extends ListFragment{

    /**
     * Playlists on screen, in display order; click positions index straight into it, and the
     * adapter holds this same instance, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<playlistobj> total_album;
    /**
     * The load in flight, if any, kept so a newer refresh or teardown can cancel it.
     */
    private loadAlbums asynch_load_playlist;
    private adapter_playlist artist_adapter;

    /**
     * Page and title are not stored; every call returns a new fragment with no arguments set.
     */
    public static Fragment_playlist newInstance(int page, String title) {
        Fragment_playlist fragmentFirst = new Fragment_playlist();
        return fragmentFirst;
    }

    @Override
    public void onDestroyView() {
        // Cancelling with true also interrupts the background thread; nulling the field leaves
        // onDestroy nothing to cancel.
        if( asynch_load_playlist!=null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED ){
            asynch_load_playlist.cancel(true);
            asynch_load_playlist = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list starts empty. The adapter goes to the ListView directly rather than through
        // setListAdapter, so ListFragment keeps showing its progress state until onPostExecute
        // calls setListShown(true).
        total_album = new ArrayList<playlistobj>();
        artist_adapter = new adapter_playlist(getActivity(), total_album);
        getListView().setAdapter(artist_adapter);



        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
                // Ignores positions outside the current list, such as a click arriving after a
                // reload shrank it.
                if( position >= 0 && position < total_album.size() ){

                    // Posting to a new main-thread Handler runs playback after this click callback
                    // has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            MusicUtilities.playPlaylist(getActivity(), total_album.get(position).getId());
                        }
                    });
                }
            }
        });


        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

                // The item order below fixes which index each case handles: 0 play, 1 play next, 2
                // add to queue, 3 rename, 4 edit, 5 delete; reordering the strings means
                // reordering the cases.
                final String title = total_album.get(position).getName();

                new MaterialDialog.Builder(getActivity())
                        .title(title)
                        .negativeText(android.R.string.cancel)
                        .items(new String[]{
                                getActivity().getResources().getString(R.string.play),
                                getActivity().getResources().getString(R.string.play_next),
                                getActivity().getResources().getString(R.string.ad_to_queue),
                                getActivity().getResources().getString(R.string.rename),
                                getActivity().getResources().getString(R.string.edit),
                                getActivity().getResources().getString(R.string.delete)})
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                switch (which) {
                                    case 0:
                                        if( position >= 0 && position < total_album.size() ){
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MusicUtilities.playPlaylist(getActivity(), total_album.get(position).getId());
                                                }
                                            });
                                        }
                                        break;

                                    case 5:
                                        // Deletion goes through a second confirm dialog, and only
                                        // its positive button changes anything.
                                        new MaterialDialog.Builder(getActivity())
                                                .title(R.string.delete)
                                                .content(getActivity().getResources().getString(R.string.perma_dlt) + " " + title)
                                                .positiveText(getActivity().getResources().getString(android.R.string.ok))
                                                .negativeText(getActivity().getResources().getString(android.R.string.cancel))
                                                .callback(new MaterialDialog.Callback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {

                                                        ContentResolver resolver = getActivity().getContentResolver();
                                                        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, total_album.get(position).getId());
                                                        resolver.delete(uri, null, null);
                                                        // The row is dropped from the local list at the same
                                                        // index and the adapter notified, so the screen
                                                        // updates without a new query.
                                                        total_album.remove(position);
                                                        ((adapter_playlist) getListView().getAdapter()).notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onNegative(MaterialDialog dialog) {

                                                    }
                                                })
                                                .show();
                                        break;

                                    case 4:
                                        try {
                                            Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
                                            // Asks for an activity handling ACTION_EDIT with an
                                            // empty data URI and this custom MIME type; the
                                            // playlist id travels as a decimal string extra named
                                            // "playlist", e.g. 42 becomes "42".
                                            intent.setDataAndType(Uri.EMPTY,  "mp3.musicplayer.player.mp3player/track");
                                            intent.putExtra("playlist", Long.valueOf(total_album.get(position).getId()).toString());
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 3:
                                        PlaylistUtil.renamePlaylist(getActivity(), total_album.get(position).getId().longValue());
                                        break;

                                    case 2:
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Resolves the playlist to its song ids and appends
                                                // them to the queue with mode 3, the value paired
                                                // with add to queue; play next below passes 2.
                                                MusicUtilities.addToCurrentQueue(getActivity(), MusicUtilities.getSongListForPlaylist(getActivity(), total_album.get(position).getId()), 3);
                                            }
                                        });
                                        break;

                                    case 1:
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MusicUtilities.addToCurrentQueue(getActivity(), MusicUtilities.getSongListForPlaylist(getActivity(), total_album.get(position).getId()), 2);
                                            }
                                        });
                                        break;

                                }
                            }
                        })
                        .show();

                return true;
            }
        });
    }

    /**
     * Cancels an unfinished load before starting a new one, so only the newest task's result is
     * applied.
     */
    public void refresh(){
        if( asynch_load_playlist!=null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED )
            asynch_load_playlist.cancel(true);
        asynch_load_playlist = new loadAlbums();
        asynch_load_playlist.execute();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Reloads each time the menu becomes visible; refresh repeats this cancel.
        if( menuVisible ){
            if( asynch_load_playlist!=null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED )
                asynch_load_playlist.cancel(true);
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        if( asynch_load_playlist!=null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED ){
            asynch_load_playlist.cancel(true);
            asynch_load_playlist = null;
        }
        super.onDestroy();
    }

    /**
     * Queries playlists in doInBackground and applies them on the main thread in onPostExecute;
     * with Object generics the result is cast back to ArrayList<playlistobj>.
     */
    private class loadAlbums extends AsyncTask<Object, Object, Object>  {

        @Override
        protected Object doInBackground(Object... params) {

            Cursor cursor = PlaylistUtil.queryPlaylists(getActivity().getContentResolver());
            if( cursor!=null ){

                ArrayList<playlistobj> total = new ArrayList<playlistobj>();

                while( cursor.moveToNext() ) {
                    // Checked between rows so a cancelled load stops early and returns null, which
                    // onPostExecute ignores.
                    if(isCancelled())
                        return null;

                    // Reads by position, column 0 as id and 1 as name, so it depends on
                    // queryPlaylists putting those columns first in that order.
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);

                    playlistobj obj = new playlistobj();
                    obj.setId(id);
                    obj.setname(name);
                    total.add(obj);
                }
                cursor.close();

                return total;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // AsyncTask already skips onPostExecute for a cancelled task, so isCancelled is a
            // second guard; a null result keeps the old rows and the progress state.
            if( !isCancelled() && result!=null ){
                if( total_album!=null )
                    total_album.clear();
                // Refills the shared list in place so artist_adapter, holding the same instance,
                // shows the new rows once notified.
                total_album.addAll((ArrayList<playlistobj>) result);
                if( total_album!=null )
                    artist_adapter.notifyDataSetChanged();
                setListShown(true);
            }
        }
    }
}
