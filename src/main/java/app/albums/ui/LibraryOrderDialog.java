/*
 * Dialog for reordering an int array by dragging rows, saving the result to shared preferences.
 * The starting order comes from MediaUtils.getDragOrder. LibraryOrderAdapter holds the working
 * order and gets this dialog as its DragStartListener; DragCallback, attached through
 * ItemTouchHelper, moves rows. OK saves and dismisses; Cancel dismisses without saving.
 */
package app.albums.ui;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.R;

import app.mediautil.MediaUtils;
import app.ui.adapter.LibraryOrderAdapter;
import app.mediautil.touch.DragCallback;
import app.mediautil.touch.DragStartListener;

public class LibraryOrderDialog extends DialogFragment implements DragStartListener {

    public ItemTouchHelper touchHelper;
    public LibraryOrderAdapter adapter;
    public SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_lib_order, container, false);
        // Preferences are loaded once and reused if the view is recreated.
        if (null == preferences) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_ordr);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Button ok_button = view.findViewById(R.id.ok_button);
        Button cancel_button = view.findViewById(R.id.cancel_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The order is joined with commas and no trailing comma, so {2,0,1} becomes
                // "2,0,1" and an empty array an empty string; commit writes it synchronously
                // before the dialog closes.
                int arry[] = adapter.order;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < arry.length; i++) {
                    if (i == arry.length - 1) {
                        sb.append(arry[i]);
                    } else {
                        sb.append(arry[i]).append(",");
                    }
                }
                preferences.edit().putString("key_dragordrv4", sb.toString()).commit();
                getDialog().dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // The click listeners read adapter only when clicked, so creating it after them is fine.
        final int order[] = MediaUtils.getDragOrder(getActivity());
        adapter = new LibraryOrderAdapter(getActivity(), order, this);
        ItemTouchHelper.Callback callback = new DragCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the row to ItemTouchHelper so a drag starts without waiting for a long press.
        touchHelper.startDrag(viewHolder);
    }
}
