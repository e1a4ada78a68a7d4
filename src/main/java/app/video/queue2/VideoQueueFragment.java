/*
 * Dialog that shows VideoActivity's play queue from the "paths" argument, highlighting the
 * "currentpos" index, and lets rows be dragged to reorder through an ItemTouchHelper driven by
 * DragCallback on the same adapter. Tapping a row switches the host VideoActivity to that path and
 * closes the dialog. The fragment must be shown with those arguments and hosted by VideoActivity;
 * onStartDrag relies on the helper created in onCreateView.
 */
package app.video.queue2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mediautil.touch.DragCallback;
import app.mediautil.touch.DragStartListener;
import audio.ItemClickSupport;
import app.albums.ui.BaseDialogFragment2;
import app.video.queue.QueueAdapter;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.vidplyr.VideoActivity;

import java.util.ArrayList;
import java.util.Objects;

public class VideoQueueFragment extends BaseDialogFragment2 implements DragStartListener {
    /**
     * Created in onCreateView; it is null before then.
     */
    public ItemTouchHelper touchHelper;
    public QueueAdapter adapter;
    public SharedPreferences prefs;

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Passes the row to the ItemTouchHelper, so this must not be called before onCreateView
        // has run.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view1 = inflater.inflate(R.layout.vid_queue, container, false);
        // A prefs value set before the view is created is kept; otherwise the default shared
        // preferences are loaded.
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());

        View close = view1.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A dismiss that throws, for example after state has been saved, is only
                    // printed.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RecyclerView recyclerView = view1.findViewById(R.id.recycler_view_ordr);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        ItemClickSupport.get(recyclerView).clickListener =
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView parent, int position, View v) {

                        // The host is cast to VideoActivity outside the try, so any other host
                        // throws ClassCastException. A detached fragment fails requireNonNull.
                        VideoActivity activity = (VideoActivity) getLifecycleActivity();
                        Objects.requireNonNull(activity);
                        try {
                            // The tapped position indexes activity.paths, not the adapter's list,
                            // so both must be in the same order.
                            activity.currentIndex = position;
                            activity.currentPath = activity.paths.get(position);
                            // The old player is released before the new path opens. Playback
                            // restarts only if the activity was not paused, so a paused player
                            // stays paused on the new item.
                            activity.releasePlayer();
                            activity.openVideo(activity.currentPath);
                            if (!activity.isPaused)
                                activity.startPlayback();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog closes even when switching videos failed.
                        dismiss();
                    }
                };

        Bundle bundle = getArguments();
        // getArguments() must be non-null, or the next line throws. A missing "currentpos" reads
        // as 0.
        ArrayList<String> lst = bundle.getStringArrayList("paths");
        adapter = new QueueAdapter(getLifecycleActivity(), lst, this);


        int currentpos = bundle.getInt("currentpos");
        QueueAdapter adapter1 = adapter;
        if (adapter1 != null) {
            adapter1.selectedIndex = currentpos;
            adapter1.notifyDataSetChanged();
        }

        // DragCallback acts on the same adapter the RecyclerView shows, so drag moves change the
        // displayed list.
        ItemTouchHelper.Callback callback = new DragCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);


        return view1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
