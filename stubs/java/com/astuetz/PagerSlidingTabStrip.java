// Stand-in for PagerSlidingTabStrip (com.astuetz): the served 1.0.1 is built on the support-v4
// ViewPager, the app uses androidx's. A row of the pager's page titles; a tap on one opens its page,
// and the current one is bold and underlined in the indicator colour.
package com.astuetz;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabs;
    private final Paint mIndicatorPaint = new Paint();
    private final float mDensity;
    private ViewPager mPager;
    private int mCurrentPage;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        // Styling attributes are ignored here, while the library reads pstsIndicatorColor and the
        // like from attrs.
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(0xFF666666);
    }

    public void setViewPager(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("The ViewPager has no adapter");
        }
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                addTabs();
            }
        });
        addTabs();
    }

    public void setIndicatorColorResource(int resId) {
        mIndicatorPaint.setColor(ContextCompat.getColor(getContext(), resId));
        invalidate();
    }

    private void addTabs() {
        mTabs.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int padding = (int) (12 * mDensity);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> mPager.setCurrentItem(position));
            // Tabs always share the width by weight 1; the library does so only with shouldExpand
            // set.
            mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(mPager.getCurrentItem());
    }

    private void selectTab(int position) {
        mCurrentPage = position;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        View tab = mTabs.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabs.getChildAt(mCurrentPage);
        if (tab != null) {
            // Draws a 3 dp indicator with no underline or dividers; the library draws an 8 dp
            // indicator plus both.
            canvas.drawRect(tab.getLeft(), getHeight() - 3 * mDensity, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
