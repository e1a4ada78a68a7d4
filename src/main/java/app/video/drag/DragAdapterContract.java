/*
 * Describes a list adapter whose items can be removed, moved, reordered and selected, with an
 * editable flag, a backing View and listener registration. Host is an item that binds a
 * MediaPlayerWrapper and names its owning adapter; Listener receives moves, range changes and data
 * changes, each with the Host involved.
 */
package app.video.drag;

import android.view.View;

import androidx.annotation.NonNull;

import player.media.MediaPlayerWrapper;

public interface DragAdapterContract {
    void setListener(@NonNull Listener listener);

    void addListener(@NonNull Listener listener);

    void removeItem(int itemId);

    void moveItem(int from, int to);

    void reorderItem(int from, int to);

    boolean isEditable();

    void selectItem(int id);

    View getView();

    interface Host {

        void bind(MediaPlayerWrapper object);

        @NonNull
        DragAdapterContract getOwner();
    }

    interface Listener {

        void onItemMoved(@NonNull Host host, int from, int to);

        void onItemRangeChanged(@NonNull Host host, int from, int count, int state);

        void onDataChanged(@NonNull Host host);
    }
}
