/*
 * Binds the navigation drawer rows: each row's text comes from its NavItem, while its icon, tint
 * and visibility depend only on its position. Two preferences read once in the constructor pick
 * the icon shade ("key_blk_thme") and decide whether the settings row is hidden ("key_ip"). A
 * preference change therefore takes effect only with a new adapter.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.mediautil.model.NavItem;

import com.pelnotra.player.mp3player.white.R;

import java.util.Collections;
import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter {
    public boolean blackTheme = false;
    public boolean hideSettings = false;
    public final LayoutInflater inflater;
    /**
     * Replaced in the constructor by the caller's list, which is held, not copied; its order has
     * to match the fixed position-to-icon mapping in onBindViewHolder.
     */
    public List<NavItem> navItems = Collections.emptyList();
    private final int whiteColor = Color.parseColor("#FF7B7B7B");
    
    public class NavViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageView iconView;
        public final TextView titleView;

        @SuppressLint("NewApi")

        public NavViewHolder(View itemView){
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.title);
            this.iconView = (ImageView)itemView.findViewById(R.id.img);
        }
    }
    
    @Override
    public int getItemCount() {
        return this.navItems.size();
    }
    
    public NavDrawerAdapter(Context context, List<NavItem> data){
        inflater = LayoutInflater.from(context);
        navItems = data;
        // Read once here; when true, the row at position 11 is bound as GONE.
        this.hideSettings = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_ip", false);
        blackTheme = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_blk_thme", false);
    }
    @Override
    @SuppressLint("NewApi")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NavViewHolder holder = (NavViewHolder)viewHolder;
        NavItem item = (NavItem)this.navItems.get(position);
        holder.titleView.setText(item.title);
        
        // Icons follow position, not the NavItem, so inserting or reordering items shifts the
        // icons; any position above 12 falls through to the library icon.
        switch(position){
            case 0 : // library/audiofiles
            default :
                holder.iconView.setImageResource(R.drawable.ic_library); 
                break;
            
            case 1 : // equalizer
                holder.iconView.setImageResource( R.drawable.ic_equalizer);
                break;
                
            case 2 : // playlist
                holder.iconView.setImageResource(R.drawable.ic_playlist);
                break;
                
            case 3 : // queue
                holder.iconView.setImageResource(R.drawable.ic_music_queue);
                break;
                
            case 4 : // folders
                holder.iconView.setImageResource(R.drawable.ic_drive);
                break;
                
            case 5 : // sleep timer
                holder.iconView.setImageResource(R.drawable.ic_timer);
                break;
                
            case 6 : // cutter
                holder.iconView.setImageResource(R.drawable.ic_cut);
                break;
                
            case 7 : // theme
                holder.iconView.setImageResource(R.drawable.ic_theme);
                break;
                
            case 8 : // record
                holder.iconView.setImageResource(R.drawable.ic_rec);
                break;
            case 9 : // duplicates
                holder.iconView.setImageResource(R.drawable.ic_dupli);
                break;
 
        
            case 10 :
                holder.iconView.setImageResource(R.drawable.ic_book_24dp);
                break;
            case 11 : // settings
                holder.iconView.setImageResource(R.drawable.ic_settings);
                break;  
        
            case 12 : // remove ads
                holder.iconView.setImageResource(R.drawable.ic_rmvad);
                     
        }
        // Position 12 is red whatever the theme; every other icon is light grey on the black theme
        // and dark grey otherwise.
        if (position == 12) {
            holder.iconView.setColorFilter(Color.RED);
        } else if (blackTheme) {
            holder.iconView.setColorFilter(Color.LTGRAY);
        } else {
            holder.iconView.setColorFilter(Color.DKGRAY);
        }
        
        // Visibility is set in both branches because row views are recycled: a view hidden as the
        // settings row may later be bound at another position.
        if(hideSettings && position == 11) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }
 @Override
 public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
     // The parent is passed only for layout parameters; RecyclerView attaches the view itself.
     View view = this.inflater.inflate(R.layout.row_nav_drawer, parent, false);
     NavViewHolder holder = new NavViewHolder(view);
     return holder;
 }
}
