package com.pelnotra.player.mp3player.white.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.drag.DragTouchListener;

/**
 * A ListView whose rows can be dragged to a new place. The drag is driven by its controller
 * (DragTouchListener, set as the list's touch listener): startDrag lifts a row, dragTo follows the
 * finger and stopDrag hands (from, to) to the DropListener. While a row is dragged a copy of it is
 * drawn under the finger.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public DropListener dropListener;
    public RemoveListener removeListener;
    public DragTouchListener dragController;
    public boolean dragEnabled = true;

    /** Position of the dragged row, INVALID_POSITION when no drag runs. */
    public int dragFrom = INVALID_POSITION;
    /** Position the dragged row would drop to. */
    public int dragTo = INVALID_POSITION;
    public Bitmap floatBitmap;
    public int floatTop;
    public int touchOffsetY;
    public final Paint floatPaint = new Paint();

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floatPaint.setAlpha(180);
    }

    public void setTouchListener(DragTouchListener controller) {
        dragController = controller;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    /**
     * Lifts the row at position, touched at y (list coordinates). Returns false when dragging is off
     * or the row is not on screen.
     */
    public boolean startDrag(int position, int y) {
        if (!dragEnabled || isDragging()) return false;
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) return false;
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        dragFrom = dragTo = position;
        floatTop = row.getTop();
        touchOffsetY = y - row.getTop();
        invalidate();
        return true;
    }

    /**
     * Moves the lifted row to follow the finger at y. Above the first or below the last visible row
     * the target is that row.
     */
    public void dragTo(int y) {
        if (!isDragging()) return;
        floatTop = y - touchOffsetY;
        int pos = pointToPosition(getWidth() / 2, y);
        if (pos == INVALID_POSITION && getChildCount() > 0) {
            if (y < getChildAt(0).getTop()) {
                pos = getFirstVisiblePosition();
            } else if (y >= getChildAt(getChildCount() - 1).getBottom()) {
                pos = getLastVisiblePosition();
            }
        }
        if (pos != INVALID_POSITION) {
            dragTo = Math.min(pos, getCount() - 1);
        }
        invalidate();
    }

    /**
     * Ends the drag; with drop true the DropListener gets (from, to).
     */
    public void stopDrag(boolean drop) {
        if (!isDragging()) return;
        int from = dragFrom;
        int to = dragTo;
        dragFrom = dragTo = INVALID_POSITION;
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
        invalidate();
        if (drop && dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a row is lifted the rest of the gesture belongs to the list (and its controller).
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
        }
    }
}
