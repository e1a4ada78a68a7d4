/*
 * Adapter over an artists cursor that shows each artist's name and track count and supports
 * section-indexed fast scrolling through an Indexer given the constructor's cursor. Unlike the
 * album adapters it loads no images and leaves ImageLoader untouched.
 */
package com.pelnotra.player.mp3player.white.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.extras.Indexer;

public class Adapter_artist extends SimpleCursorAdapter implements SectionIndexer {

    private int layout;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private final Indexer mIndexer;
    private Object[] mSections;



    public Adapter_artist(Context context, int layout, Cursor c,
                          String[] from, int[] to, int flags) {
        super(context, layout, c, from, to,flags);
        this.context=context;
        this.layout=layout;

        mLayoutInflater = LayoutInflater.from(context);

        mIndexer = new Indexer(1);
        mIndexer.setCursor(c);
    }


    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        View vView = mLayoutInflater.inflate(layout, parent, false);


        return vView;

    }


    @Override
    public void bindView(final View v, Context ctx, Cursor c) {
        try {
            // Both columns are found by their MediaStore.Audio.Artists names, so the projection
            // must include ARTIST and NUMBER_OF_TRACKS.
            int title=c.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
            int no_track=c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);

            TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
            txt_title.setText(c.getString(title));

            TextView txt_subtitle = (TextView) v.findViewById(R.id.txt_subtitle);
            // A count of 12 shows as 12, a space, then the track string.
            txt_subtitle.setText(c.getString(no_track) + " " + ctx.getResources().getString(R.string.track));

            ImageView img_menu= (ImageView) v.findViewById(R.id.img_menu);

            // v is the row passed to bindView, so tapping the menu image fires the row's long
            // click.
            img_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    v.performLongClick();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public Object[] getSections() {


        if (mSections==null) {

            // Sections come from Indexer's static getSections and are cached on first use, so
            // later calls return the same array.
            mSections= Indexer.getSections();
        }
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {


        // Section 0 returns position 0 and a section equal to getSections().length returns
        // getCount(); other sections are resolved by the Indexer.
        if(section==0){
            return 0;
        }
        else if(section==getSections().length){
            return getCount();
        }
        return mIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {

        return mIndexer.getSectionForPosition(position);
    }

}
