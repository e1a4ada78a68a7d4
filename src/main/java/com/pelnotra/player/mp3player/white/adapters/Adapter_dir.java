/*
 * Array adapter for a folder listing held as a string array, each row showing a name plus a folder
 * icon or a file thumbnail and a menu button. refresh swaps in a new array and redraws; getCount
 * and getView read this class's array, so both follow refresh. Rows are recycled through a
 * ViewHolder tag.
 */
package com.pelnotra.player.mp3player.white.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.fragments.Fragment_dirs;

public class Adapter_dir extends ArrayAdapter<String> {
    private final Context context;
    private String[] values;
    private LayoutInflater mInflater;

    /**
     * Caches a row's four child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        public ImageView img_menu;
        public TextView text1;
        public ImageView img_thumb;
        public ImageView folder;
    }

    public Adapter_dir(Context context, String[] values) {
        super(context, android.R.layout.simple_list_item_1, values);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.values = values;
    }

    public void refresh(String[] values) {
        this.values = values;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array yields an empty list instead of an exception.
        return values != null ? values.length : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final ViewHolder holder;

        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder in its tag.
        if (view == null) {

            view = mInflater.inflate(R.layout.row_item_folder_list, parent, false);

            holder = new ViewHolder();
            holder.img_menu = (ImageView) view.findViewById(R.id.img_menu);
            holder.text1 = (TextView) view.findViewById(R.id.txt_title);
            holder.folder = (ImageView) view.findViewById(R.id.img_folder);
            holder.img_thumb = (ImageView) view.findViewById(R.id.img_thumb);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        try {
            // "..." shows only the folder icon; names failing Fragment_dirs.checkFileExtension
            // show folder and menu, names passing it show thumbnail and menu. Each branch sets all
            // three views because a recycled row keeps its previous visibilities.
            if (values[position].equals("...")) {
                holder.img_menu.setVisibility(View.GONE);
                holder.folder.setVisibility(View.VISIBLE);
                holder.img_thumb.setVisibility(View.GONE);
            } else if (!Fragment_dirs.checkFileExtension(values[position])) {
                holder.img_thumb.setVisibility(View.GONE);
                holder.folder.setVisibility(View.VISIBLE);
                holder.img_menu.setVisibility(View.VISIBLE);

            } else {

                holder.img_thumb.setVisibility(View.VISIBLE);
                holder.folder.setVisibility(View.GONE);
                holder.img_menu.setVisibility(View.VISIBLE);
            }

            // The handler's view is the clicked menu image, so the long click is performed on that
            // image.
            holder.img_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.performLongClick();
                }
            });

            holder.text1.setText(values[position]);
        } catch (Exception e) {
        }

        return view;
    }

    private String getFileExtension(String fileName) {
        // Text after the last dot, e.g. "song.mp3" gives "mp3"; a name with no dot or only a
        // leading dot, such as ".nomedia", gives null.
        int i = fileName.lastIndexOf('.');
        if (i > 0) {
            return fileName.substring(i + 1);
        }
        return null;
    }

}
