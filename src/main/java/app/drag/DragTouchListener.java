package app.drag;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import com.pelnotra.player.mp3player.white.drag.DragSortListView;

/**
 * Drag controller of a DragSortListView, set as the list's touch listener. A touch that goes down
 * on the view with id dragHandleId lifts that row: at once with dragInitMode 0, else once the
 * finger has moved past the touch slop. Lifting the finger drops the row. Removal by gesture is
 * not done here; removeEnabled only records the setting.
 */
public class DragTouchListener implements View.OnTouchListener {

    public final DragSortListView listView;
    public int dragHandleId;
    public int dragInitMode;
    public boolean removeEnabled;
    public boolean sortEnabled = true;

    /** Row the gesture went down on the handle of, INVALID_POSITION otherwise. */
    public int downPosition = AdapterView.INVALID_POSITION;
    public int downY;
    public final int touchSlop;

    public DragTouchListener(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode,
                             int clickRemoveId, int flingHandleId) {
        this.listView = dslv;
        this.dragHandleId = dragHandleId;
        this.dragInitMode = dragInitMode;
        this.touchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragStartMode(int mode) {
        dragInitMode = mode;
    }

    /**
     * Position of the row whose drag handle is under (x, y), or INVALID_POSITION.
     */
    public int handlePosition(int x, int y) {
        int pos = listView.pointToPosition(x, y);
        if (pos == AdapterView.INVALID_POSITION) return pos;
        View row = listView.getChildAt(pos - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null) return AdapterView.INVALID_POSITION;
        Rect r = new Rect();
        handle.getDrawingRect(r);
        listView.offsetDescendantRectToMyCoords(handle, r);
        return r.contains(x, y) ? pos : AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!sortEnabled || !listView.dragEnabled) return false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                downPosition = handlePosition(x, y);
                if (downPosition != AdapterView.INVALID_POSITION && dragInitMode == 0) {
                    listView.startDrag(downPosition, y);
                }
                return downPosition != AdapterView.INVALID_POSITION;
            case MotionEvent.ACTION_MOVE:
                if (downPosition == AdapterView.INVALID_POSITION) return false;
                if (!listView.isDragging() && Math.abs(y - downY) > touchSlop) {
                    listView.startDrag(downPosition, downY);
                }
                listView.dragTo(y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downPosition == AdapterView.INVALID_POSITION) return false;
                downPosition = AdapterView.INVALID_POSITION;
                listView.stopDrag(event.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
        }
        return false;
    }
}
