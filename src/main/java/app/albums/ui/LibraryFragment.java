/*
 * Builds the library screen as a swipeable tab pager whose pages come from the stored drag order.
 * onCreate keeps only the codes whose last digit is 1, and the adapter turns each kept code into a
 * category with toCategory, which picks both the page fragment and its tab title. The selected
 * page is saved under "savedpos" in default shared preferences and restored when the view is
 * built. The tab strip takes MyApplication.tabColor at creation and again whenever a "thmclr"
 * event arrives on the main thread.
 */
package app.albums.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.mediautil.MediaUtils;
import app.video.album.VideoAlbumFragment;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.widgets.SlidingTabLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LibraryFragment extends EventFragment {

    public SharedPreferences prefs;
    public SlidingTabLayout tabLayout;

    public int[] pageIds;
    public LibraryPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Two passes over the drag order: the first counts codes ending in 1 so the array can be
        // sized exactly, and the second copies them in stored order, which becomes the tab order.
        // For example {11, 20, 31} gives a count of 2 and pageIds {11, 31}.
        int[] dragOrder = MediaUtils.getDragOrder(getContext());
        int count = 0;
        for(int page : dragOrder){
            if(page % 10 == 1)
                count++;
        }

        pageIds = new int[count];
        int i = 0;
        for(int page: dragOrder){
            if(page % 10 == 1)
                pageIds[i++] = page;
        }

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity. Building the adapter here also builds its titles array, which needs
        // getResources and so an attached fragment.
        pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager());
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragm_library, container, false);
        final ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Reopens the last selected page; with no stored value the pager starts on page 0.
        final int savedpos = prefs.getInt("savedpos",0);
        pager.setCurrentItem(savedpos);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (prefs != null) {
                    // Each selection is written with apply, so it is saved asynchronously and the
                    // next onCreateView reopens on this page.
                    prefs.edit().putInt("savedpos", position).apply();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Give the SlidingTabLayout the ViewPager
        tabLayout = view.findViewById(R.id.sliding_tabs);
        // The tab layout and its text view id are assigned before setViewPager attaches the pager
        // to the strip below.
        tabLayout.tabViewLayoutId = R.layout.tab_indicator;
        tabLayout.tabViewTextViewId = android.R.id.text1;

        try {
            tabLayout.setBackgroundColor(MyApplication.tabColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabLayout.setViewPager(pager);
        return view;
    }

    public class LibraryPagerAdapter extends FragmentPagerAdapter {

        /**
         * Indexed by the category from toCategory, in the same order as the cases in getItem, so
         * index 3 is both the directory title and FolderFragment.
         */
        public final String[] titles = {
                getResources().getString(R.string.album),
                getResources().getString(R.string.artist),
                getResources().getString(R.string.songs),
                getResources().getString(R.string.directory),
                getResources().getString(R.string.videos),
                getResources().getString(R.string.recent),
                getResources().getString(R.string.genres),
                getResources().getString(R.string.mini_tracks),
                getResources().getString(R.string.year),
                getResources().getString(R.string.composer),
        };

        public LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per code kept in onCreate; a drag order with no code ending in 1 gives zero
            // pages.
            return pageIds.length;
        }

        @Override
        public Fragment getItem(int position) {

            EventFragment fragm;
            // Categories 0 to 9 choose a fragment; any other value falls back to AlbumFragment.
            int id = toCategory(LibraryFragment.this, pageIds[position]);

            switch (id) {
                case 0:
                    fragm = new AlbumFragment();
                    break;
                case 1:
                    fragm = new ArtistFragment();
                    break;
                case 2:
                    fragm = new SongsFragment();
                    break;
                case 3:
                    fragm = new FolderFragment();
                    break;
                case 4:
                    fragm = new VideoAlbumFragment();
                    break;
                case 5:
                    fragm = new RecentlyAddedFragment();
                    break;
                case 6:
                    fragm = new GenreFragment();
                    break;
                case 7:
                    fragm = new ShortTracksFragment();
                    break;
                case 8:
                    fragm = new YearFragment();
                    break;
                case 9:
                    fragm = new ComposerListFragment();
                    break;
                default:
                    fragm = new AlbumFragment();
                    break;
            }

            return fragm;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same conversion as getItem, so each tab's label matches the fragment on
            // that page.
            int id = toCategory(LibraryFragment.this, pageIds[position]);
            return titles[id];
        }
    }

    /**
     * Strips a trailing 1 and divides by ten: page 31 becomes 30 and then 3 (directory), and page
     * 91 becomes 9 (composer). A code ending in 0 is divided directly, so 30 also gives 3, and
     * other last digits are dropped by integer division.
     */
    public static int toCategory(LibraryFragment fragment, int page) {
        int id = 0;
        try {
            if (page % 10 == 1) page -= 1;
            id = page / 10;
        } catch (Exception e) {
            e.printStackTrace();
            id = 0;
        }
        return id;
    }

    /* Subscribe to message from events. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final String events) {
        // Only the theme-colour event is handled; it re-applies MyApplication.tabColor to the tab
        // strip.
        if (events != null && events.equals("thmclr")) {
            try {
                tabLayout.setBackgroundColor(MyApplication.tabColor);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
