/*
 * Adapter over an albums cursor that shows each album's name and cover art and supports
 * section-indexed fast scrolling. Columns are found by name from MediaStore.Audio.Albums, the
 * cover comes from the album-art URI keyed by the album's _ID, and section lookups go through an
 * Indexer fed the constructor's cursor, with the section array cached after the first request.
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
import com.pelnotra.player.mp3player.white.utils.common;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Adapter_album extends SimpleCursorAdapter implements SectionIndexer{

    private int layout;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private final Indexer mIndexer;
    private Object[] mSections;



    public Adapter_album(Context context, int layout, Cursor c,
                         String[] from, int[] to, int flags) {
        super(context, layout, c, from, to,flags);
        this.context=context;
        this.layout=layout;

        mLayoutInflater = LayoutInflater.from(context);

        // Same ImageLoader setup as the other cursor adapters: one global instance, shared display
        // options, slightly lowered thread priority.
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


    @Override
    public void bindView(final View v, Context ctx, Cursor c) {
        try {
            // getColumnIndex gives -1 when a column is absent from the projection; getString(-1)
            // then throws and the catch below only prints it, leaving that row's views as they
            // were.
            int iCol_Text = c.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
            int iCol_Image = c.getColumnIndex(MediaStore.Audio.Albums._ID);
            String sText = c.getString(iCol_Text);
            String sFileAndPath_Image = c.getString(iCol_Image);

            TextView txt_album = (TextView) v.findViewById(R.id.txt_album);
            ImageView img_cover = (ImageView) v.findViewById(R.id.img_cover);

            txt_album.setText(sText);
            ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + sFileAndPath_Image, img_cover);

            ImageView img_menu= (ImageView) v.findViewById(R.id.img_menu);

            // performLongClick runs on the row view v captured from bindView, not on the menu
            // image, so the list's long-press handling fires for that row.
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

            mSections=Indexer.getSections();
        }
		return mSections;
	}

	@Override
	public int getPositionForSection(int section) {


		// Section 0 is the top and a section equal to the section count returns getCount(), the
		// end of the data; everything between is answered by the Indexer.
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
