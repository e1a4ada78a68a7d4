/*
 * Pager adapter for a six-tab library: album, track, artist, genres, folder and playlist, in that
 * fixed order. getItem creates a tab's fragment, passing its index and localized title, and
 * getPageTitle gives the same title in upper case, so both switches must keep the same order.
 */
package com.pelnotra.player.mp3player.white.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.fragments.Fragment_album;
import com.pelnotra.player.mp3player.white.fragments.Fragment_artist;
import com.pelnotra.player.mp3player.white.fragments.Fragment_dirs;
import com.pelnotra.player.mp3player.white.fragments.Fragment_gender;
import com.pelnotra.player.mp3player.white.fragments.Fragment_playlist;
import com.pelnotra.player.mp3player.white.fragments.Fragment_track;

public class Adapter_library_viewpager extends FragmentPagerAdapter {
    /**
     * Must equal the number of cases in getItem and getPageTitle; a larger value would make
     * getItem return null for the extra positions.
     */
    private static int NUM_ITEMS = 6;
    Context context;

    public Adapter_library_viewpager(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
        // position yet; later visits reuse the existing one.
        Fragment result = null;
        switch (position) {
            case 0:
                result = Fragment_album.newInstance(0, context.getString(R.string.album));
                break;
            case 1:
                result = Fragment_track.newInstance(1, context.getString(R.string.track));
                break;
            case 2:
                result = Fragment_artist.newInstance(2, context.getString(R.string.artist));
                break;
            case 3:
                result = Fragment_gender.newInstance(3, context.getString(R.string.genres));
                break;
            case 4:
                result = Fragment_dirs.newInstance(4, context.getString(R.string.folder));
                break;
            case 5:
                result = Fragment_playlist.newInstance(5, context.getString(R.string.playlist));
                break;
            default:
                break;

        }
        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Positions outside 0..5 fall through and return the empty title.
        String title = "";
        switch (position) {
            case 0:
                // toUpperCase() uses the default locale, so a label "Album" shows as "ALBUM".
                title = context.getString(R.string.album).toUpperCase();
                break;
            case 1:
                title = context.getString(R.string.track).toUpperCase();
                break;
            case 2:
                title = context.getString(R.string.artist).toUpperCase();
                break;
            case 3:
                title = context.getString(R.string.genres).toUpperCase();
                break;
            case 4:
                title = context.getString(R.string.folder).toUpperCase();
                break;
            case 5:
                title = context.getString(R.string.playlist).toUpperCase();
                break;

        }
        return title;
    }

}
