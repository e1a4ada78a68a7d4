/*
 * Lists the library sections so the user can drag them into order and switch each one on or off.
 * The order array is both the data shown and the result. Each int holds a title index in its tens
 * and an on flag in its last digit; 31 is the directory entry switched on. onItemMove moves
 * entries within that array during a drag, and onItemDrop rebuilds the position-keyed switch flags
 * once the drag ends. Each bound row wires its handle to a TouchDownListener and its switch to a
 * CheckedChangeListener for its position.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.R;

import app.mediautil.touch.DragStartListener;
import app.mediautil.touch.ItemTouchAdapter;

public class LibraryOrderAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {
    /**
     * The caller's array is stored, not copied, so every move made here is visible to whoever
     * passed it in.
     */
    public final int[] order;
    /**
     * Holds ten titles, so the tens of every order value must lie between 0 and 9.
     */
    public final String[] titles;
    public final DragStartListener moveListener;
    public final SparseBooleanArray checked;

    public LibraryOrderAdapter(Context context,  int[] order, DragStartListener dragListener) {
        this.order = order;
        this.moveListener = dragListener;
        this.titles = new String[]{context.getResources().getString(R.string.album), context.getResources().getString(R.string.artist), context.getResources().getString(R.string.songs), context.getResources().getString(R.string.directory), context.getResources().getString(R.string.videos), context.getResources().getString(R.string.recent), context.getResources().getString(R.string.genres), context.getResources().getString(R.string.mini_tracks), context.getResources().getString(R.string.year), context.getResources().getString(R.string.composer)};
        // These flags are keyed by row position, made again after each drag (onItemDrop). A last
        // digit of 1 marks the row as switched on.
        this.checked = new SparseBooleanArray();
        // A last digit of 1 marks an enabled entry; the tens give the title index.
        for (int i = 0; i < order.length; i++) {
            if (order[i] % 10 == 1) {
                this.checked.put(i, true);
            }
        }
    }

    @Override
    public void onItemMove(int oldPosition, int newPosition) {
        int temp;
        int i;
        // Each pass swaps one neighbouring pair, carrying the dragged entry a step toward
        // newPosition: moving 0 to 2 turns [a, b, c] into [b, a, c], then [b, c, a].
        if (oldPosition < newPosition) {
            for (i = oldPosition; i < newPosition; i++) {
                temp = this.order[i];
                int[] iArr = this.order;
                iArr[i] = iArr[i + 1];
                iArr[i + 1] = temp;
            }
        } else {
            for (i = oldPosition; i > newPosition; i--) {
                temp = this.order[i];
                int[] iArr2 = this.order;
                iArr2[i] = iArr2[i - 1];
                iArr2[i - 1] = temp;
            }
        }
        // Only the move is announced here; the switch flags still follow the old positions until
        // the drop.
        notifyItemMoved(oldPosition, newPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_ attributes on the row's root are not applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lib_ordr, null);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderViewHolder drv = (OrderViewHolder) holder;
        int type = this.order[position];
        String[] strArr = this.titles;
        int i = 0;
        try {
            // The on digit is removed before dividing: 71 becomes 70 and gives title index 7,
            // while 30 gives 3.
            i = (type % 10 == 1 ? type - 1 : type) / 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        drv.title.setText(strArr[i]);
        // The listener of the row this view showed before must not hear the rebind.
        drv.cb.setOnCheckedChangeListener(null);
        if (this.checked != null) {
            drv.cb.setChecked(this.checked.get(position));
        }
        // New listeners are made on every bind, so each one carries the position this row now
        // shows.
        drv.img.setOnTouchListener(new TouchDownListener(this, drv));
        // Attached only after setChecked, so restoring the saved state does not fire the new
        // listener either.
        drv.cb.setOnCheckedChangeListener(new CheckedChangeListener(this, position));
    }

    @Override
    public int getItemCount() {
        try {
            // order is final, so this returns 0 only when the caller passed a null array.
            return this.order.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * After a drag the flags and the rows' listeners still hold the old positions: both are made
     * again from the new order.
     */
    @Override
    public void onItemDrop(int position, int value) {
        checked.clear();
        for (int i = 0; i < order.length; i++) {
            if (order[i] % 10 == 1) {
                checked.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rows cannot be removed; a dismiss leaves order unchanged.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Holds the three views a row binds: the switch, the drag handle image and the title.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public final SwitchCompat cb;
        public final ImageView img;
        public final TextView title;

        public OrderViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.img = itemView.findViewById(R.id.img);
            this.cb = itemView.findViewById(R.id.switch_on_off);
        }
    }
}
