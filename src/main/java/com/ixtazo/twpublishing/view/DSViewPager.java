/*
 * ViewPager that hands each touch event to a gesture detector first and uses the normal paging
 * behaviour whenever the detector does not report the event as handled. The fling listener sorts
 * horizontal flings by distance and speed but returns false on every path, so flings never block
 * the pager's own handling.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DSViewPager extends ViewPager {
    private static final String TAG = DSViewPager.class.getSimpleName();

    /**
     * Created in the only constructor; the listener field is initialised before the constructor
     * body runs, so it already exists at that point.
     */
    private final GestureDetector gestureScanner;

    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        private static final int SWIPE_MIN_DISTANCE = 150;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                               final float velocityY) {
            try {
                // A left fling needs more than 150 px of leftward travel at over 100 px/s
                // horizontally; e.g. moving from x=500 to x=300 at 400 px/s qualifies, while 120
                // px of travel does not.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // left fling
                    return false;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // right fling
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    public DSViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        gestureScanner = new GestureDetector(context, simpleOnGestureListener);

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (gestureScanner.onTouchEvent(event)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }

    }

}
