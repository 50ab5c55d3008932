// Stand-in for ViewPagerIndicator's TabPageIndicator (served only as an apklib for the support-v4
// ViewPager): the same tab strip as the PagerSlidingTabStrip stand-in, the pager's page titles as tabs.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

import com.astuetz.PagerSlidingTabStrip;

public class TabPageIndicator extends PagerSlidingTabStrip implements PageIndicator {

    /**
     * The library also offers TabPageIndicator(Context); not here.
     */
    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
