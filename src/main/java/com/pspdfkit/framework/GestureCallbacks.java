/*
 * Declares callbacks for touch gestures such as taps, presses, flings and scrolls. Most return a
 * boolean; onShowPress, onDown and onSingleTapUp return nothing.
 */
package com.pspdfkit.framework;

import android.view.MotionEvent;

public interface GestureCallbacks {
   void onShowPress(MotionEvent event);

   boolean onSingleTapConfirmed(MotionEvent event);

   boolean onFling(MotionEvent event);

   boolean onDoubleTap(MotionEvent event);

   boolean onLongPress(MotionEvent event);

   boolean onScroll(MotionEvent startEvent, MotionEvent currentEvent, float distanceX, float distanceY);

   void onDown(MotionEvent event);

   void onSingleTapUp(MotionEvent event);
}
