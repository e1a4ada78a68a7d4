/*
 * Adapter over a genres cursor that shows each genre name in an inflated row and supports
 * section-indexed fast scrolling via an Indexer built on the constructor's cursor; it loads no
 * images.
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

public class Adapter_gender extends SimpleCursorAdapter implements SectionIndexer {

    private int layout;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private final Indexer mIndexer;
    private Object[] mSections;



    public Adapter_gender(Context context, int layout, Cursor c,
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
            // Only the NAME column of MediaStore.Audio.Genres is read, so the projection must
            // include it or the catch below prints and swallows the failure.
            int title=c.getColumnIndex(MediaStore.Audio.Genres.NAME);

            TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
            txt_title.setText(c.getString(title));

            ImageView img_menu= (ImageView) v.findViewById(R.id.img_menu);

            // Clicking the menu image performs a long click on the row v captured from bindView.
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


        // Fetched once from Indexer's static getSections and then reused.
        if (mSections==null) {

            mSections= Indexer.getSections();
        }
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {


        // Section 0 and the one-past-last section are answered directly with 0 and getCount(); the
        // rest go to the Indexer.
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

        // Reverse lookup, row position to section, delegated entirely to the Indexer.
        return mIndexer.getSectionForPosition(position);
    }

}
