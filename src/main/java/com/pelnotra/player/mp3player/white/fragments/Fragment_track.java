/*
 * Lists every song returned by the media library and offers playback, queueing, cutting, sharing,
 * ringtone, details and deletion for each. refresh starts a loadAlbums AsyncTask that fetches the
 * song cursor off the main thread; onPostExecute wraps it in a new Adapter_activity_main_list,
 * installs that as the list adapter and closes the cursor of the adapter it replaced. The click
 * handlers read the adapter's cursor at click time, so they only see rows once a load has
 * finished. onDestroyView closes the current cursor and cancels any pending load.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.player.mp3player.white.MusicUtilities;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.adapters.Adapter_activity_main_list;
import com.pelnotra.player.mp3player.white.cutter.AudioEditor;
import com.pelnotra.player.mp3player.white.utils.common;

import java.io.File;

public class Fragment_track extends ListFragment {

    /**
     * The song load in flight, if any, kept so refresh and teardown can cancel it.
     */
    private loadAlbums asynch_load_playlist;

    /**
     * Page and title are not stored; every call returns a new fragment with no arguments set.
     */
    public static Fragment_track newInstance(int page, String title) {
        Fragment_track fragmentFirst = new Fragment_track();
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts as soon as the list view exists; the listeners below are set before any
        // result arrives.
        refresh();

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Taken from the adapter on each click, so it is the cursor of the latest
                // completed load; only onPostExecute sets an adapter, so rows exist only after it
                // ran.
                final Cursor cursor = ((CursorAdapter) parent.getAdapter()).getCursor();
                if (cursor != null && cursor.getCount() >= 1) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Plays all songs in the cursor as one queue, with the clicked
                            // position as start index into the id array, e.g. tapping the third
                            // row starts at index 2.
                            MusicUtilities.playAll(getActivity(), MusicUtilities.getSongsIdsFromCursor(getActivity(), cursor), position);
                        }
                    });
                }
            }
        });

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {


                final Cursor cursor = ((CursorAdapter) parent.getAdapter()).getCursor();
                if (cursor != null && cursor.getCount() >= 1) {

                    try {
                        // Moves the shared adapter cursor to the pressed row; if that throws,
                        // returning false leaves the long press unconsumed and no dialog opens.
                        cursor.moveToPosition(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    // Title and id are copied out now because the cursor position can change
                    // before an option is picked; columns are found by name, so their order in the
                    // query does not matter.
                    final String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                    final long selected_id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

                    // Item order sets the which index: 0 play, 1 play next, 2 add to queue, 3
                    // ad_to_qu_al, 4 add to playlist, 5 cut, 6 send, 7 ringtone, 8 details, 9
                    // delete; the switch cases must keep this mapping.
                    new MaterialDialog.Builder(getActivity())
                            .title(title)
                            .negativeText(android.R.string.cancel)
                            .items(

                                    new String[]{

                                            getResources().getString(R.string.play),
                                            getResources().getString(R.string.play_next),
                                            getResources().getString(R.string.ad_to_queue),
                                            getResources().getString(R.string.ad_to_qu_al),
                                            getResources().getString(R.string.ad_to_playlist),
                                            getResources().getString(R.string.cut),
                                            getResources().getString(R.string.send),
                                            getResources().getString(R.string.set_ringtone),
                                            getResources().getString(R.string.details),
                                            getResources().getString(R.string.delete)
                                    }

                            )
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    switch (which) {
                                        case 0:
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Same action as a plain tap: the whole list plays
                                                    // from the pressed row.
                                                    MusicUtilities.playAll(getActivity(), MusicUtilities.getSongsIdsFromCursor(getActivity() , cursor), position);
                                                }
                                            });
                                            break;

                                        case 1:
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    long[] selected_ids = {selected_id};
                                                    // Queues only this song with mode 2, the value
                                                    // paired with play next; case 2 passes 3 for add to
                                                    // queue.
                                                    MusicUtilities.addToCurrentQueue(getActivity(), selected_ids, 2);
                                                }
                                            });
                                            break;

                                        case 2:
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        long[] selected_ids = {selected_id};
                                                        MusicUtilities.addToCurrentQueue(getActivity(), selected_ids, 3);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            break;

                                        case 3:
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Unlike cases 1 and 2, this queues the ids of every
                                                    // row in the cursor, not just the pressed song.
                                                    MusicUtilities.addToCurrentQueue(getActivity(), MusicUtilities.getSongsIdsFromCursor(getActivity(), cursor), 3);
                                                }
                                            });
                                            break;

                                        case 4:
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    long[] selected_ids = {selected_id};
                                                    // Hands a one-element id array holding the pressed
                                                    // song to add_to_plylst.
                                                    MusicUtilities.add_to_plylst(getActivity(), selected_ids);
                                                }
                                            });
                                            break;

                                        case 5:

                                            try {
                                                // The cutter opens only for a known path to an
                                                // existing mp3 file; each failed check shows its own
                                                // toast and returns from onSelection without opening
                                                // anything.
                                                String path = MusicUtilities.getPathById(getActivity(), selected_id);
                                                if( path==null ){
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.failed), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                if( !common.isMp3(path) ){
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.filenotsupport), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                if( !(new File(path)).exists() ){
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
                                                    return;
                                                }

                                                Bundle bun_url = new Bundle();
                                                bun_url.putString("url", path);
                                                // Playback is paused before the editor opens, and
                                                // the file path reaches AudioEditor as the "url"
                                                // extra.
                                                if( MusicUtilities.isPlaying() )
                                                    MusicUtilities.pause();
                                                startActivity(new Intent(getActivity(), AudioEditor.class).putExtras(bun_url));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;

                                        case 6:
                                            MusicUtilities.sendSongbyId(getActivity(), selected_id);
                                            break;

                                        case 7:
                                            MusicUtilities.setRingtone(getActivity(), selected_id, title);
                                            break;

                                        case 8:
                                            // Shows every column of the first detail row as one
                                            // line of text, values only without column names,
                                            // stacked in a vertical layout inside the dialog;
                                            // setPadding takes pixels, so each line gets 8 pixels
                                            // on every side.
                                            Cursor cur = MusicUtilities.getSongDetailsFrmId(getActivity(), selected_id);
                                            if( cur!=null ){
                                                if( cur.moveToFirst() ){

                                                    int columnLength = cur.getColumnNames().length;

                                                    LinearLayout holder = new LinearLayout(getActivity());
                                                    holder.setOrientation(LinearLayout.VERTICAL);
                                                    for (int i = 0; i < columnLength; i++) {
                                                        TextView temp = new TextView(getActivity());
                                                        temp.setPadding(8, 8, 8, 8);
                                                        temp.setText(cur.getString(i));
                                                        holder.addView(temp);
                                                    }

                                                    new MaterialDialog.Builder(getActivity())
                                                            .title(title)
                                                            .customView(holder, true)
                                                            .positiveText(android.R.string.ok)
                                                            .build()
                                                            .show();
                                                }
                                                // Closed whether or not a row was found, since the
                                                // views already hold copied strings.
                                                cur.close();
                                            }
                                            break;

                                        case 9:
                                            long[] selected_ids = {selected_id};
                                            // The title is passed along with the id, and
                                            // now-playing state is refreshed only after
                                            // deleteTracks has returned.
                                            MusicUtilities.deleteTracks(getActivity(), selected_ids, title);
                                            MusicUtilities.updateNowPlaying(getActivity());
                                            break;
                                    }
                                }
                            })
                            .show();
                }

                return true;
            }
        });

        // Fast scroll lets the thumb jump across a long song list.
        getListView().setFastScrollEnabled(true);
    }



    /**
     * Cancels an unfinished load before starting another, so only the newest cursor gets
     * installed.
     */
    public void refresh(){
        if( asynch_load_playlist!=null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED )
            asynch_load_playlist.cancel(true);
        asynch_load_playlist = new loadAlbums();
        asynch_load_playlist.execute();
    }

    @Override
    public void onDestroyView() {
        // changeCursor(null) closes the adapter's cursor as the view goes away, before any running
        // load is cancelled.
        if( getListAdapter() instanceof CursorAdapter )
            ((CursorAdapter) getListAdapter()).changeCursor(null);
        if( asynch_load_playlist!=null && asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED ){
            asynch_load_playlist.cancel(true);
            asynch_load_playlist = null;
        }
        super.onDestroyView();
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
     * Fetches the song cursor in the background; the Object result is cast back to Cursor on the
     * main thread.
     */
    private class loadAlbums extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            return MusicUtilities.getAllSongCursor(getActivity());
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // AsyncTask already skips onPostExecute for a cancelled task, so isCancelled is a
            // second guard; a null cursor leaves the current adapter in place.
            if( !isCancelled() && result!=null ){

                // The adapter is given the artist column mapped to R.id.txt_title in
                // row_item_library_list rows, and FLAG_REGISTER_CONTENT_OBSERVER makes it watch
                // the cursor for content changes.
                String[] from = new String[]{"artist"};
                int[] to = new int[]{R.id.txt_title};
                Adapter_activity_main_list adapter_track = new Adapter_activity_main_list(getActivity(),
                        R.layout.row_item_library_list, (Cursor) result, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                // The old adapter is held aside until the new one is installed, so the list never
                // points at a closed cursor; changeCursor(null) then closes the replaced cursor.
                ListAdapter old_adapter = getListAdapter();
                setListAdapter(adapter_track);
                if( old_adapter instanceof CursorAdapter )
                    ((CursorAdapter) old_adapter).changeCursor(null);
                // Replaces ListFragment's progress indicator with the loaded list.
                setListShown(true);
            }
        }
    }
}
