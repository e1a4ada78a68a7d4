/*
 * RecyclerView adapter over a list of file paths, where each row shows the file name, a thumbnail
 * loaded from the file URI and a drag handle. The adapter keeps the caller's list by reference, so
 * reordering done here changes that list directly. A touch on a row's handle starts a drag through
 * the DragStartListener, and moves come back through onItemMove.
 */
package app.video.queue;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;

import app.mediautil.touch.DragStartListener;
import app.mediautil.touch.ItemTouchAdapter;

import com.pelnotra.player.mp3player.white.R;

import app.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

public class QueueAdapter extends RecyclerView.Adapter implements ItemTouchAdapter{
    /**
     * The caller's own list, which onItemMove reorders in place.
     */
    public final ArrayList<String> paths;
    public final DragStartListener callback;
    /**
     * onItemMove does not update this, so after a drag it still names a position, not the path that
     * was there.
     */
    public int selectedIndex = 0;

    public QueueAdapter(Context context, ArrayList<String> paths,DragStartListener callback){
        this.paths = paths;
        this.callback = callback;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition){
        // Moves one item by swapping it through adjacent slots, so the rows in between shift by
        // one. Moving 1 to 3 swaps (1,2) then (2,3), and the items that were at 2 and 3 end up at
        // 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(paths, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(paths, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDrop(int originPosition, int targetPosition){
    }

    @Override
    public void onItemDismiss(int actionState){

    }

    @Override
    public int getItemCount(){
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position){
        final QueueViewHolder holder = (QueueViewHolder) h;
        String fileName = FilenameUtils.getName(paths.get(position));
        holder.titleView.setText(fileName);

        // The row at selectedIndex gets the app accent color; all other rows are white.
        if(selectedIndex == position){
            holder.titleView.setTextColor(MyApplication.accentColor);
        }else{
            holder.titleView.setTextColor(Color.WHITE);
        }

        // The thumbnail is requested through ImageLoader with a file URI built from the path.
        Uri uri = Uri.fromFile(new File(paths.get(position)));
        ImageLoader.getInstance().displayImage(uri.toString(),holder.coverView);

        // dragging
        holder.imageView.setOnTouchListener(new QueueDragTouchListener(this, holder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vid_queue, null);
        return new QueueViewHolder(v);
    }

    /**
     * Holds a row's title, its drag handle (img) and its thumbnail (img_cover).
     */
    public static class QueueViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView imageView;
        public final ImageView coverView;
        public QueueViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            imageView = (ImageView) v.findViewById(R.id.img);
            coverView = (ImageView) v.findViewById(R.id.img_cover);
        }
    }
}
