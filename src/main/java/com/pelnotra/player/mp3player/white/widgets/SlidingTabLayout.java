/*
 * Shows one tab per page of a ViewPager's adapter in a horizontally scrolling row and keeps both
 * the row and a selection bar in step with the pager. setViewPager rebuilds the tabs inside a
 * TabIndicatorLayout and registers a page listener. While swiping, onPageScrolled passes the page
 * index and fractional offset both to the strip, which redraws the bar, and to the scroll
 * position. Selecting a page marks exactly one tab as selected, and tapping a tab sets the pager's
 * current item.
 */
package com.pelnotra.player.mp3player.white.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.indicator.TabIndicatorLayout;

/**
 * A scrolling row of tab titles for a ViewPager, with a bar under the selected tab that follows the
 * pager while it is swiped. Each tab is inflated from tabViewLayoutId and titled through its
 * tabViewTextViewId TextView; tapping a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * When 0, each tab is a plain TextView; otherwise this layout is inflated and
     * tabViewTextViewId names the TextView inside it.
     */
    public int tabViewLayoutId;
    public int tabViewTextViewId;

    private final TabIndicatorLayout tabStrip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport lets the strip stretch to the full width when the tabs are narrower than
        // the view.
        setFillViewport(true);
        tabStrip = new TabIndicatorLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setViewPager(ViewPager pager) {
        // Tabs are cleared first, so calling again rebuilds the row from scratch.
        tabStrip.removeAllViews();
        viewPager = pager;
        // A null pager or adapter leaves the row empty.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                moveStrip(position, offset);
                scrollToTab(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    tabStrip.getChildAt(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        PagerAdapter adapter = pager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (tabViewLayoutId != 0) {
                tab = inflater.inflate(tabViewLayoutId, tabStrip, false);
                title = tab.findViewById(tabViewTextViewId);
            } else {
                title = new TextView(getContext());
                tab = title;
            }
            // When no view matches tabViewTextViewId, the tab stays untitled instead of failing.
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tab.setSelected(i == pager.getCurrentItem());
            tabStrip.addView(tab);
        }
        // Puts the bar under the current page with no offset.
        moveStrip(pager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolls the current page's tab into place when the view is attached.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0f);
        }
    }

    private void moveStrip(int position, float offset) {
        // The strip reads selectedPosition and positionOffset when it redraws, and invalidate
        // requests that redraw.
        tabStrip.selectedPosition = position;
        tabStrip.positionOffset = offset;
        tabStrip.invalidate();
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        // An index with no tab, as in an empty row, leaves the scroll unchanged.
        if (tab == null) {
            return;
        }
        // Example: offset 0.5 on a 200 px tab at left 400 gives x = 500; with a view width of 800
        // the next step subtracts 200, so the row scrolls to 300.
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        // Keeps the selected tab a little in from the left edge once the row scrolls.
        if (position > 0 || offset > 0) {
            x -= getWidth() / 4;
        }
        scrollTo(x, 0);
    }
}
