/*
 * Adapts a database Cursor to a RecyclerView: subclasses supply bindCursorItem, and this class
 * handles row counts, stable ids from the "_id" column, and cursor replacement. A
 * CursorDataObserver registered on the current cursor flips dataValid and refreshes the list when
 * the cursor changes or is invalidated. getItemCount, getItemId and onBindViewHolder all check
 * that flag before reading rows. swapCursor moves the observer to the new cursor and closes the
 * one it replaces, so the adapter owns any cursor handed to it.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CompatUtils;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{
    public Cursor cursor;
    public Context context;
    /**
     * Column index of "_id", or -1 while there is no cursor; getItemId reads ids from it.
     */
    public int idColumn;

    /**
     * Gates every read of the cursor: false with no cursor or after invalidation, true after a
     * change notice or a swap to a non-null cursor.
     */
    public boolean dataValid;

    public final DataSetObserver observer;

    public CursorRecyclerAdapter(Context context, Cursor cursor){
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // getColumnIndex yields -1 when the column is absent, while swapCursor uses
        // getColumnIndexOrThrow and throws in that case.
        this.idColumn = dataValid ?cursor.getColumnIndex("_id") : -1 ;
        this.observer = new CursorDataObserver();
        if(this.cursor!=null){
            this.cursor.registerDataSetObserver(observer);
        }
    }
    public class CursorDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }

    public abstract void bindCursorItem(VH holder, Cursor cursor, int position);

    public void swapCursor(Cursor c){
        Cursor oldCursor = cursor;
        // Passing the cursor already held does nothing: oldCursor is cleared so it is not closed,
        // the observer stays, and no refresh fires.
        if(c == oldCursor){
            oldCursor = null;
        }else{
            // Unregistering before the close below keeps notices from the replaced cursor from
            // toggling dataValid for the new one.
            if(oldCursor != null && observer != null)
                oldCursor.unregisterDataSetObserver(observer);
            cursor = c;
            if( c!= null){
                if(observer != null)
                    cursor.registerDataSetObserver(observer);
                idColumn = c.getColumnIndexOrThrow("_id");
                dataValid = true;
                notifyDataSetChanged();
            }else{
                idColumn = -1;
                dataValid = false;
                notifyDataSetChanged();
            }

        }
        if(oldCursor != null){
            oldCursor.close();
        }

    }
    @Override
    public int getItemCount() {
        if(dataValid && cursor!=null){
            return cursor.getCount();
        }
        return 0;
    }
    @Override
    public long getItemId(int position) {
        if(dataValid && cursor!=null && cursor.moveToPosition(position))
            return cursor.getLong(idColumn);
        // With no valid cursor, or a position the cursor cannot move to, the id is 0.
        return 0;
    }
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The argument is ignored and stable ids are always switched on, so getItemId must give
        // each row a distinct id.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if(!dataValid){
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if(!cursor.moveToPosition(position))
            throw new IllegalStateException(CompatUtils.concatInt("couldn't move cursor to position ",position));
        bindCursorItem(viewHolder,cursor,position);
    }





}
