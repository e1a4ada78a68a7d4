/*
 * Adds item click and long-click callbacks to a RecyclerView. Each RecyclerView gets one instance,
 * kept in its item_click_support tag, and get() returns that same instance. Whenever a child view
 * attaches, it receives the shared click handlers, which turn the view into its adapter position
 * and forward it to the listeners. Handlers are given only to children attached while a listener
 * is set. Children already on screen when the support is created, or when a listener is set, get
 * no handler until they attach again.
 */
package audio;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.R;

public class ItemClickSupport {
    public final RecyclerView rv;
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;

    public final View.OnClickListener clickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder waits
                // for a layout; the value is passed to the listener unchecked.
                RecyclerView.ViewHolder holder = rv.getChildViewHolder(v);
                clickListener.onItemClick(rv,
                        holder.getAdapterPosition(), v);
            }
        }
    };

    public final View.OnLongClickListener longClickListener2 = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                RecyclerView.ViewHolder holder = rv.getChildViewHolder(v);
                return longClickListener.onItemLongClick(rv,
                        holder.getAdapterPosition(), v);
            }
            // With no long-click listener, the event is reported as not consumed, so normal
            // long-press handling goes on.
            return false;
        }
    };

    public final RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (clickListener != null) {
                view.setOnClickListener(clickClickListener);
            }

            if (longClickListener != null) {
                view.setOnLongClickListener(longClickListener2);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    public ItemClickSupport(RecyclerView recyclerView) {
        this.rv = recyclerView;
        // Storing the instance in the tag is what lets get() find it instead of creating a second
        // one.
        this.rv.setTag(R.id.item_click_support, this);
        this.rv.addOnChildAttachStateChangeListener(attachStateListener);
    }

    public static ItemClickSupport get(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        // The first call for a RecyclerView creates and registers the support; later calls return
        // the stored instance.
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }
}
