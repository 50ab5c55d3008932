// Stand-in for ViewPagerIndicator's PageIndicator (served only as an apklib for the support-v4
// ViewPager): a view that follows an androidx ViewPager.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator {
    /**
     * The library's PageIndicator also declares setCurrentItem, setOnPageChangeListener and
     * notifyDataSetChanged; only this exists here.
     */
    void setViewPager(ViewPager pager);
}
