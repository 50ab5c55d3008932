/*
 * Lays the pages out in one vertical column and maps scroll, fling, double-tap and pinch gestures
 * onto offsetX, offsetY, the content size and currentZoomScale. The constructor computes the
 * unscaled top of every page once, and getPageX and getPageY turn those tops into screen positions
 * for the current zoom and offsets. Gesture handlers do not set offsets directly: they give deltas
 * to the shared scroller and post an animation-frame invalidation of the document view. Page
 * spacing stays fixed in pixels while the pages scale, so the constructor, getPageY and onScale
 * all split the spacing from the scaled part. onScaleBegin must run before onScale, because it
 * records the page and touch point that onScale measures against.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.utils.RangeUtils;
import com.pspdfkit.utils.Size;

public final class ContinuousLayoutScroller extends ScrollLayoutBase {

    private final PointF touchDownPoint = new PointF();
    private final PointF focusPoint = new PointF();
    private final Matrix viewMatrix = new Matrix();

    private int[] pageOffsets;

    public ContinuousLayoutScroller(DocumentView documentView, int viewWidth, int viewHeight, float zoomScale, float minScale, float maxScale, int pageSpacing, boolean isDoublePageMode, PageLayout pageLayout) {
        super(documentView, viewWidth, viewHeight, zoomScale, minScale, maxScale, pageSpacing, isDoublePageMode, pageLayout);

        // Compute the max page width.
        for (Size size : pageSizes) {
            // contentWidth ends up as the widest page width, which is then multiplied by the zoom.
            if (size.width > contentWidth) {
                contentWidth = size.width;
            }
        }
        contentWidth *= zoomScale;

        // Horizontal auto-center.
        offsetX = (int) (viewWidth - (int) contentWidth) / 2;

        // Determine y offsets.
        final int pageCount = document.getPageCount();
        // Each entry is the unscaled top of a page, including the spacings above it. Pages 800,
        // 600 and 700 high with spacing 20 give 0, 820 and 1440, and at zoom 2 the content height
        // is (1440 - 40 + 700) * 2 + 40 = 4240. This needs at least one page.
        pageOffsets = new int[pageCount];
        pageOffsets[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            pageOffsets[i] = pageOffsets[i - 1] + (int) pageSizes.get(i - 1).height + pageSpacing;
        }

        // Only the page part scales with the zoom, matching onScale, which keeps the spacing fixed
        // when it rescales the height.
        initialContentHeight = contentHeight = (pageOffsets[pageCount - 1] - pageSpacing * (pageCount - 1)
                + pageSizes.get(pageCount - 1).height) * zoomScale + pageSpacing * (pageCount - 1);
        initialContentWidth = contentWidth;
    }

    @Override
    public void scrollToPage(int page, boolean smoothScroll) {
        // Page top plus half the difference between page height and view height. Scrolling by -y
        // puts the middle of the page at the middle of the view; the scroll takes 250 ms, or runs
        // at once when smoothScroll is false.
        int y = getPageY(page) + ((getPageHeight(page) - documentView.getHeight()) / 2);
        // Stops any running fling so the new scroll starts from the current offsets.
        scroller.forceFinished(true);
        scroller.startScroll(offsetX, offsetY, 0, -y, smoothScroll ? 250 : 0);
        ViewCompat.postInvalidateOnAnimation(documentView);
    }

    @Override
    public int getPageX(int page) {
        // Centers the page within contentWidth, the widest scaled page. Narrower pages get a left
        // margin, and wider ones are clamped to 0.
        final float pageWidth = pageSizes.get(page).width * currentZoomScale;
        // Compute the center offset.
        final int pageLeft = (int) Math.max((contentWidth - pageWidth) / 2.0F, 0.0F);
        return offsetX + pageLeft;
    }

    @Override
    public int getPageY(int page) {
        // The stored offset includes unscaled spacing, so it is removed before scaling and added
        // back unscaled. Page 2 at offset 1440, spacing 20 and zoom 2 gives (1440 - 40) * 2 + 40 =
        // 2840, plus offsetY.
        final int pageOffset = pageOffsets[page];
        // Compute Y offset of page
        // (zoom-independent offset, accounts for page spacing, zoom-independent page spacing, current Y offset).
        return offsetY + (int) ((pageOffset - (pageSpacing * page)) * currentZoomScale + (pageSpacing * page));
    }

    protected int getPageOffset(int page, int size) {
        throw new AbstractMethodError();
    }

    protected int getPageScrollPosition(int page) {
        throw new AbstractMethodError();
    }

    protected int getPageAtOffset(int offset) {
        throw new AbstractMethodError();
    }

    @Override
    public int getMaxScrollX() {
        // With a view 1000 wide, content 600 wide gives max 400 and min 0, and content 1400 wide
        // gives max 0 and min -400.
        return Math.max(0, viewWidth - (int) contentWidth);
    }

    @Override
    public int getMaxScrollY() {
        // Content taller than the view may scroll until its top meets the view top. Shorter
        // content gets the same min and max, which pins it centered.
        return (int) ((contentHeight > viewHeight) ? 0 : (viewHeight - contentHeight) / 2f);
    }

    @Override
    public int getMinScrollX() {
        return Math.min(0, viewWidth - (int) contentWidth);
    }

    @Override
    public int getMinScrollY() {
        // Taller content can move up until its bottom meets the view bottom: a view of 2000 with
        // content of 4240 gives -2240.
        int yMin = (int) ((contentHeight > viewHeight) ? viewHeight - contentHeight : (viewHeight - contentHeight) / 2f);
        return yMin;
    }

    @Override
    public int getPageAtPosition(int focusX, int focusY) {
        // If the first page is below the top, return it.
        if (getPageY(0) >= 0) {
            return 0;
        }

        // If the end of the last page is visible, return it.
        int lastPageIndex = pageOffsets.length - 1;
        int lastPageTop = getPageY(lastPageIndex);
        // A last page whose bottom lies inside the view wins.
        if (lastPageTop + getPageHeight(lastPageIndex) <= viewHeight) {
            return lastPageIndex;
        }

        // The probe is focusY shifted by half the view height, in the same screen coordinates as
        // getPageY.
        int currentY = focusY + (viewHeight / 2);
        if (currentY < getPageY(0)) {
            return 0;
        }

        // Finds the page whose top is at or above the probe and whose next page starts below it,
        // so the spacing gap counts toward the page above.
        for (int i = 0; i < pageOffsets.length - 1; i++) {
            if (getPageY(i) <= currentY && currentY < getPageY(i + 1)) {
                return i;
            }
        }

        // A probe at or past the last page top returns the last page.
        return pageOffsets.length - 1;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        // Flings are ignored during a pinch; false lets the caller see that it was not handled.
        if (isScaling) return false;
        scroller.forceFinished(true);

        // When the content is narrower than the view, diagonal flings only scroll vertically.
        if (viewWidth > contentWidth) {
            // A diagonal fling on content narrower than the view loses its horizontal part; purely
            // horizontal flings still pass.
            if (velocityX != 0 && velocityY != 0) {
                velocityX = 0;
            }

            // Velocities reach the scroller with inverted sign, the same as distances in onScroll.
            scroller.fling(offsetX, offsetY, -velocityX, -velocityY);
        } else {
            scroller.fling(offsetX, offsetY, -velocityX, -velocityY);
        }

        ViewCompat.postInvalidateOnAnimation(documentView);
        return true;
    }

    @Override
    public boolean onScroll(int distanceX, int distanceY) {
        scroller.forceFinished(true);

        // When the view is at least as wide as the content, diagonal scrolls only scroll vertically.
        if (distanceX != 0 && distanceY != 0 && viewWidth >= contentWidth) {
            distanceX = 0;
        }

        // Duration 0 moves the offsets at once on the next frame instead of animating.
        scroller.startScroll(offsetX, offsetY, -distanceX, -distanceY, 0);
        ViewCompat.postInvalidateOnAnimation(documentView);

        return true;
    }

    @Override
    public boolean onDoubleTap(int focusX, int focusY) {
        // The base class handles the tap first; its true result ends the handling here.
        if (super.onDoubleTap(focusX, focusY)) {
            return true;
        }

        float targetScale;
        // When zoomed, animate back to initialZoomScale. pageWidth is contentWidth at zoom 1,
        // centered in the view, and that span together with the current content span goes to
        // RangeUtils.getOverlapCenter to give the horizontal zoom focus.
        if (currentZoomScale != initialZoomScale) {
            int pageWidth = (int) (contentWidth / currentZoomScale);
            int coveredWidth = viewWidth;
            int pageLeft = (coveredWidth - pageWidth)/2;
            int pageRight = pageLeft + pageWidth;
            int pageX = RangeUtils.getOverlapCenter(pageLeft, pageRight, offsetX, offsetX + (int) contentWidth);
            targetScale = initialZoomScale;
            zoomAnimator.animateZoom(pageX, focusY, currentZoomScale, targetScale, 250L);
        } else {
            // When not zoomed, zoom in by 2.5 and clamp the tap x between pageLeft and pageRight.
            // With offsetX 100 and a view 1000 wide, pageLeft = 2.5 / 1.5 * 100 = 166 and
            // pageRight = 834. If the range is empty, the view center is used.
            targetScale = currentZoomScale * 2.5F;
            int pageLeft = (int) ((targetScale / (targetScale - 1.0F)) * offsetX);
            int pageRight = viewWidth - pageLeft;
            focusX = pageLeft >= pageRight ? viewWidth / 2 : FrameworkHelpers.clampInt(focusX , pageLeft, pageRight);
            zoomAnimator.animateZoom(focusX, focusY, currentZoomScale, targetScale, 250L);
        }
        return true;
    }

    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        wasScaled = true;

        float previousScale = currentZoomScale;
        // At the min or max limit the clamped scale does not change, and returning early skips all
        // relayout.
        float newScale = FrameworkHelpers.clampFloat(scaleFactor * currentZoomScale, minZoomScale, maxZoomScale);
        if (newScale == previousScale) return true;

        // Scale the content size; the page spacing does not scale.
        float scaleChange = newScale / previousScale;
        currentZoomScale = newScale;
        // Only the page part scales. Content of 4240 with 3 pages and spacing 20 leaves w = 4200,
        // and a scale change of 1.5 gives 6300 + 40 = 6340.
        float w = contentHeight - pageSpacing * (documentView.getPageCount() - 1);
        contentWidth *= scaleChange;
        contentHeight = w * scaleChange + pageSpacing * (documentView.getPageCount() - 1);

        // Compute new focus offset.
        focusPoint.set(focusX, focusY);
        // Uses the matrix of the page captured in onScaleBegin, so the focus and touchDownPoint
        // share coordinates and their difference is a consistent shift.
        documentView.getPageToViewMatrix(scalingPageIndex, viewMatrix, true);
        MatrixUtils.transformPoint(focusPoint, viewMatrix);

        // Update X and Y offset to account for scale.
        int dx = (int) MatrixUtils.transformValue(focusPoint.x - touchDownPoint.x, viewMatrix);
        // Unlike dx, dy is inverted after the transform.
        int dy = (int) -MatrixUtils.transformValue(focusPoint.y - touchDownPoint.y, viewMatrix);
        scroller.forceFinished(true);
        scroller.startScroll(offsetX, offsetY, dx, dy, 0);

        // Measure and lay out the page views right away.
        final int childCount = documentView.getChildCount();
        // Each child page is measured and laid out right away instead of waiting for a layout
        // pass, so pages track the pinch frame by frame.
        for (int i = 0; i < childCount; i++) {
            PageView pageView = documentView.getChildAt(i);

            // Update page dimensions and positions.
            measurePage(pageView, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(pageView);

            pageView.refreshRendering();

            ViewCompat.postInvalidateOnAnimation(documentView);
        }

        return true;
    }

    @Override
    public void centerHorizontally(boolean animated) {
        // Content wider than the view is left where it is.
        if (contentWidth > viewWidth) return;
        // View 1000 with content 600 gives a left margin of 200.
        final int desiredLeft = (viewWidth - (int) contentWidth) / 2;

        // Early exit if we are not moving horizontally.
        if (desiredLeft == offsetX) return;

        // Move the page to the correct screen position.
        scroller.forceFinished(true);
        scroller.startScroll(offsetX, offsetY, desiredLeft - offsetX, 0, animated ? 250 : 0);
        ViewCompat.postInvalidateOnAnimation(documentView);
    }

    @Override
    public boolean onScaleBegin(float x, float y, float factor) {
        // The scaling page stays fixed for the whole gesture, and touchDownPoint is kept in that
        // page's mapped coordinates for onScale to compare against.
        isScaling = true;
        wasScaled = true;
        scaleFocusX = x;
        scaleFocusY = y;
        scalingPageIndex = currentPageIndex;
        touchDownPoint.set(x, y);
        documentView.getPageToViewMatrix(scalingPageIndex, viewMatrix, true);
        MatrixUtils.transformPoint(touchDownPoint, viewMatrix);
        return true;
    }

    /**
     * Returns a copy of the rect, moved so that it stays within the content bounds.
     */
    @Override
    public RectF clampRect(RectF point) {
        // Works on a copy, so the input rect is not changed.
        RectF rect = new RectF(point);
        // Width of the current page.
        final int pageWidth = getPageWidth(currentPageIndex);

        float offsetX;
        float offsetY;

        // Y
        if (contentHeight < rect.bottom) {
            // A rect past the bottom of the content moves up by the overflow.
            offsetY = contentHeight - rect.bottom;
        } else {
            // Otherwise a rect whose top lies above offsetY moves down by the gap.
            offsetY = -Math.min(rect.top - this.offsetY, 0);
        }

        // X
        if (pageWidth < rect.width()) {
            // A rect wider than the page is centered on 0..pageWidth: width 700, page 500 and left
            // 100 give a shift of -200, so the rect ends at -100..600.
            offsetX = -(rect.left + (int) (rect.width() - pageWidth) / 2);
        } else {
            // Otherwise the rect is pulled inside 0..pageWidth: 450..550 on a 500 page shifts by
            // -50, and -30..70 shifts by +30.
            offsetX = -Math.min(rect.left, Math.max(rect.right - pageWidth, (float) 0));
        }

        rect.top += offsetY;
        rect.bottom += offsetY;
        rect.left += offsetX;
        rect.right += offsetX;

        return rect;
    }
}
