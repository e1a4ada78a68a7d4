/*
 * List adapter over a cursor of rows with title, subtitle and album art, plus section indexing for
 * fast scrolling. The constructor configures the shared ImageLoader and hands the cursor to an
 * Indexer; bindView fills each row by column position and loads art from the media store album-art
 * URI; the section methods lean on the Indexer, with the section array cached after first use.
 */
package com.pelnotra.player.mp3player.white.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.extras.Indexer;
import com.pelnotra.player.mp3player.white.utils.common;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Adapter_activity_main_list extends SimpleCursorAdapter implements SectionIndexer {

    private int layout;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private final Indexer mIndexer;
    private Object[] mSections;

    public Adapter_activity_main_list(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;

        mLayoutInflater = LayoutInflater.from(context);

        // Configures the process-wide ImageLoader singleton with the shared display options from
        // common and a thread priority one below normal.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(common.options).threadPriority(Thread.NORM_PRIORITY - 1)
                .build();
        ImageLoader.getInstance().init(config);

        mIndexer = new Indexer(1);
        mIndexer.setCursor(c);
    }

    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        View vView = mLayoutInflater.inflate(layout, parent, false);

        return vView;

    }

    /**
     * Binds a cursor entry to the list view
     */
    @Override
    public void bindView(final View v, Context ctx, Cursor c) {
        try {
            TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
            // Columns are read by position, so the cursor's projection must put the title at 1,
            // the subtitle at 2 and the album id at 3.
            txt_title.setText(c.getString(1));

            TextView txt_subtitle = (TextView) v.findViewById(R.id.txt_subtitle);
            txt_subtitle.setText(c.getString(2));

            ImageView img_thumb = (ImageView) v.findViewById(R.id.img_thumb);
            ImageView img_menu = (ImageView) v.findViewById(R.id.img_menu);

            // The handler's v parameter is the clicked menu image, so the long click is performed
            // on that image.
            img_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.performLongClick();
                }
            });


            String album_id = c.getString(3);

            ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + album_id, img_thumb);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public Object[] getSections() {


        if (mSections == null) {
            mSections = Indexer.getSections();
        }
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {


        // Section 0 maps to the first row and the index one past the last section maps to
        // getCount(); with 27 sections, section 27 returns getCount(). Others go to the Indexer.
        if (section == 0) {
            return 0;
        } else if (section == getSections().length) {
            return getCount();
        }
        return mIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {

        return mIndexer.getSectionForPosition(position);
    }

}
