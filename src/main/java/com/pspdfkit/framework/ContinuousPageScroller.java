/*
 * Lays out document pages side by side in one horizontal strip and turns scroll, fling, double-tap
 * and pinch gestures into Scroller movements and zoom changes. pageOffsets holds each page's
 * unscaled start in display order, and getPageStart turns it into an on-screen x by scaling page
 * widths by zoomScale, keeping spacing unscaled and adding scrollX. Page and display indices are
 * converted through pageLayout. Each move starts the shared scroller and posts an invalidation,
 * and a pinch also remeasures and re-lays out every child page view.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.utils.ViewUtils;
import com.pspdfkit.utils.Size;

public final class ContinuousPageScroller extends ScrollLayoutBase {
    /** Zoom action related fields. */
    private final PointF downPoint = new PointF();
    /**
     * Current pinch focus mapped into page coordinates, compared against downPoint.
     */
    private final PointF movePoint = new PointF();
    /**
     * Reused for each page-matrix lookup to avoid allocation during gestures.
     */
    private final Matrix matrix = new Matrix();

    /** An array containing offsets for individual pages start. */
    private int[] pageOffsets;

    public ContinuousPageScroller(final DocumentView documentView,
                                  int viewportWidth, int viewportHeight, float density,
                                  float minScale, float maxScale, int pageSpacing,
                                  boolean keepFirstSpread, final PageLayout pageLayout) {
        super(documentView, viewportWidth, viewportHeight, density, minScale, maxScale, pageSpacing,
            keepFirstSpread, pageLayout);

        // Get the max page height
        for (Size pageSize : pageSizes) {
            // The loop keeps the largest density-scaled page height.
            if (pageSize.height * density > contentHeight) {
                contentHeight = pageSize.height * density;
            }
        }
        contentWidth *= density;

        // Centers content vertically: viewport 1000 and content 800 give scrollY 100, while taller
        // content gives a negative value.
        scrollY = (viewportHeight - (int) contentHeight) / 2;

        // Init the offset array.
        final int pageCount = document.getPageCount();
        // Indexed by display position; each entry is the sum of earlier page widths plus one
        // spacing per earlier page.
        pageOffsets = new int[pageCount];

        pageOffsets[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            final int pageIndex = pageLayout.toPageIndex(i - 1);
            pageOffsets[i] = (int) (pageOffsets[i - 1] + pageSizes.get(pageIndex).width + pageSpacing);
        }
        final int lastIndex = pageCount - 1;
        // contentWidth ends at the last page's right edge, scaled by density.
        fitContentWidth = contentWidth = (pageOffsets[lastIndex] + pageSizes.get(pageLayout.toPageIndex(lastIndex)).width) * density;
        fitContentHeight = contentHeight;

        // Scroll so we are centered horizontally.
        scrollX = -getPageStart(0) - (getPageWidth(0) - documentView.getWidth()) / 2;
        // A zero-length, zero-duration scroll seeds the scroller with the starting position.
        scroller.startScroll(scrollX, scrollY, 0, 0, 0);
    }

    @Override
    protected int getPageOffset(int pageIndex) {
        // Calling this fails with AbstractMethodError; this scroller positions pages through
        // getPageStart and pageOffsets instead.
        throw new AbstractMethodError();
    }

    @Override
    protected int getPageLength(int pageIndex) {
        throw new AbstractMethodError();
    }

    @Override
    public void scrollToPage(int page, boolean animate) {
        // Distance the page must move left so it is centered in the view: a start of 300, width
        // 500 and view width 1000 give 50, so after the scroll the page starts at 250.
        final int offset = getPageStart(page) + (getPageWidth(page) - documentView.getWidth()) / 2;

        scroller.forceFinished(true);
        // Any running animation is stopped first so the new scroll starts from the current
        // position.
        scroller.startScroll(scrollX, scrollY, -offset, 0, animate ? 250 : 0);

        if (!animate) {
            // Apply the final position immediately when not animating.
            scrollX = scroller.getFinalX();
        }
        ViewCompat.postInvalidateOnAnimation(documentView);
    }

    @Override
    public int getPageStart(int page) {
        final int pageDisplayIndex = pageLayout.toDisplayIndex(page);
        final int offset = pageOffsets[pageDisplayIndex];

        // A bit more complicated because we might have page spacings.
        return (int) ((offset - pageSpacing * pageDisplayIndex) * zoomScale + pageSpacing * pageDisplayIndex) + scrollX;
    }

    @Override
    public int getPageTop(int page) {
        final float pageHeight = pageSizes.get(page).height * zoomScale;
        // Pages shorter than the content are centered vertically; a taller page is pinned to the
        // top.
        return (int) Math.max((contentHeight - pageHeight) / 2.0f, 0.0f) + scrollY;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Flings are ignored during a pinch so they don't fight the zoom scroll.
        if (isZooming) {
            return false;
        }

        scroller.forceFinished(true);
        // When the content fits vertically, a diagonal fling loses its vertical part; purely
        // vertical flings pass through unchanged.
        if (viewportHeight > contentHeight) {
            // Allow only horizontal movement for diagonal flings if we have fitted the view.
            if (velocityX != 0 && velocityY != 0) {
                velocityY = 0;
            }
            scroller.fling(scrollX, scrollY, -velocityX, -velocityY);
        } else {
            scroller.fling(scrollX, scrollY, -velocityX, -velocityY);
        }
        ViewCompat.postInvalidateOnAnimation(documentView);
        return true;
    }

    @Override
    public boolean scrollBy(int dx, int dy) {
        scroller.forceFinished(true);
        // A diagonal drag moves only horizontally while the content fits vertically; velocities
        // and deltas are negated the same way in fling.
        if (dx != 0 && dy != 0 && viewportHeight >= contentHeight) {
            dy = 0;
        }
        scroller.startScroll(scrollX, scrollY, -dx, -dy, 0);
        ViewCompat.postInvalidateOnAnimation(documentView);
        return true;
    }

    @Override
    public int getMaxScrollX() {
        // With viewport 1000 and content 3000 the range of scrollX is -2000 to 0; with content 600
        // both limits are 200, which fixes the strip centered.
        return (int) (contentWidth > viewportWidth ? 0 : (viewportWidth - contentWidth) / 2.0f);
    }

    @Override
    public int getMaxScrollY() {
        // Viewport 1000 and content 800 give a range of 0 to 200; content 1500 gives -500 to 0.
        return Math.max(0, viewportHeight - (int) contentHeight);
    }

    @Override
    public int getMinScrollX() {
        return (int) (contentWidth > viewportWidth ? (viewportWidth - contentWidth) : (viewportWidth - contentWidth) / 2.0f);
    }

    @Override
    public int getMinScrollY() {
        return Math.min(0, viewportHeight - (int) contentHeight);
    }

    @Override
    public boolean onDoubleTap(int x, int y) {
        if (super.onDoubleTap(x, y)) {
            return true;
        }

        // Away from fit zoom, a double tap animates back to fitZoomScale; at fit zoom it zooms in
        // by 2.5.
        if (zoomScale != fitZoomScale) {
            // Content height divided by the current zoom, which is the height the content will
            // have at the target zoom.
            final int targetHeight = (int) (contentHeight / zoomScale);
            final int ty = (viewportHeight - targetHeight) / 2;
            zoomAnimator.animateZoom(x, ViewUtils.getCenteredPosition(ty, targetHeight + ty, scrollY, (int) contentHeight + scrollY),
                zoomScale, fitZoomScale, 250);
        } else {
            final float newZoom = zoomScale * 2.5f;
            // At zoom 1 the new zoom is 2.5, so ty = 2.5 / 1.5 * scrollY, and scrollY 120 gives
            // 200.
            final int ty = (int) (newZoom / (newZoom - 1.0f) * scrollY); // Use actual document scroll values, not page values.
            int finalY;
            if (ty >= (viewportHeight - ty)) {
                // Zoomed scale doesn't fit in the viewport, just zoom to the center.
                finalY = viewportHeight / 2;
            } else {
                // Keeps the zoom focus inside the band [ty, viewportHeight - ty]; with viewport
                // 1000 and ty 200, a tap at 950 zooms around 800.
                finalY = FrameworkHelpers.clampInt(y, ty, viewportHeight - ty);
            }
            zoomAnimator.animateZoom(x, finalY, zoomScale, newZoom, 250);
        }

        return true;
    }

    @Override
    public int getPageAt(int x, int y) {
        // getCurrentPage returns a display index, so it is converted back to a page index here.
        final int viewPageIndex = getCurrentPage(x, y);
        return pageLayout.toPageIndex(viewPageIndex);
    }

    @Override
    public void centerVertically(boolean animated) {
        // Only content that fits vertically is recentered; taller content keeps its scroll
        // position.
        if (contentHeight <= viewportHeight) {
            final int top = (viewportHeight - (int) contentHeight) / 2;
            if (top != scrollY) {
                int dy = top - scrollY;
                scroller.forceFinished(true);
                scroller.startScroll(scrollX, scrollY, 0, dy, animated ? 250 : 0);
                ViewCompat.postInvalidateOnAnimation(documentView);
            }
        }
    }

    /**
     * Returns a display index, not a page index; getPageStart expects page indices, so each
     * display index is converted first.
     */
    @Override
    public int getCurrentPage(int x, int y) {
        final int firstViewPageIndex = pageLayout.toPageIndex(0);
        final int lastViewPageIndex = pageLayout.toPageIndex(pageOffsets.length - 1);
        // Scrolled fully to the left edge counts as the first page, and the last page's right edge
        // inside the viewport counts as the last.
        if (getPageStart(firstViewPageIndex) >= 0) {
            return 0;
        }
        if (getPageStart(lastViewPageIndex) + getPageWidth(lastViewPageIndex) <= viewportWidth) {
            return pageOffsets.length - 1;
        }
        // Shifts the probe point by half the viewport before it is compared against page starts.
        x = x + viewportWidth / 2;
        if (x < getPageStart(firstViewPageIndex)) {
            return 0;
        }
        for (int i = 0; i < pageOffsets.length - 1; i++) {
            final int page = pageLayout.toPageIndex(i);
            final int nextPage = pageLayout.toPageIndex(i + 1);
            if (getPageStart(page) <= x && x < getPageStart(nextPage)) {
                return i;
            }
        }
        return pageOffsets.length - 1;
    }

    @Override
    public boolean onScaleBegin(float scaleFactor, float focusX, float focusY) {
        isZooming = true;
        hasZoomed = true;
        this.focusX = focusX;
        this.focusY = focusY;
        // The page is fixed for the whole gesture so every focus point is mapped through the same
        // page.
        zoomPage = currentPage;
        downPoint.set(focusX, focusY);
        documentView.getPageMatrix(zoomPage, matrix, true);
        // Stores the gesture's starting focus in page coordinates for onScale to measure movement
        // from.
        MatrixUtils.mapPoint(downPoint, matrix);
        return true;
    }

    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        hasZoomed = true;

        final float newZoomScale = FrameworkHelpers.clampFloat(zoomScale * scaleFactor, minZoom, maxZoom);
        // A clamped scale equal to the current one changes nothing, so relayout is skipped.
        if (newZoomScale == zoomScale) {
            return true;
        }

        // The effective factor after clamping: zoom 3, max 4 and a requested 1.5 give 4 / 3.
        scaleFactor = newZoomScale / zoomScale;
        this.zoomScale = newZoomScale;
        // Only page widths are scaled; spacing between pages stays fixed, matching getPageStart.
        contentWidth = (contentWidth - (documentView.getPageCount() - 1) * pageSpacing) * scaleFactor + (documentView.getPageCount() - 1) * pageSpacing;
        contentHeight *= scaleFactor;

        movePoint.set(focusX, focusY);
        documentView.getPageMatrix(zoomPage, matrix, true);
        MatrixUtils.mapPoint(movePoint, matrix);

        int deltaX = (int) MatrixUtils.mapDistance(movePoint.x - downPoint.x, matrix);
        // The mapped distance between the start point and the current focus becomes the scroll
        // delta, with the vertical sign flipped.
        int deltaY = (int) -MatrixUtils.mapDistance(movePoint.y - downPoint.y, matrix);

        scroller.forceFinished(true);
        scroller.startScroll(scrollX, scrollY, deltaX, deltaY, 0);

        for (int i = 0, count = documentView.getChildCount(); i < count; i++) {
            final PageView page = documentView.getChildAt(i);
            // Each visible page is remeasured and laid out again so its size follows the new zoom.
            measureChild(page, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutChild(page);
            page.refresh();
            ViewCompat.postInvalidateOnAnimation(page);
        }

        return true;
    }

    @Override
    public RectF clampRect(RectF rect) {
        // Works on a copy; the caller's rectangle is not modified.
        RectF resultRect = new RectF(rect);

        /*
            Horizontal shift - aligns the given rectangle horizontally within the viewport, so the entire
            rectangle would be visible (if possible).
         */
        float dx;
        // A rectangle running past the content's right edge shifts left by the overflow; otherwise
        // one left of scrollX shifts right until its left edge reaches scrollX.
        if (contentWidth < resultRect.right) {
            dx = contentWidth - resultRect.right;
        } else {
            dx = -Math.min((resultRect.left - scrollX), 0.f);
        }

        /*
            Vertical shift - aligns the given rectangle vertically within the viewport, so the entire
            rectangle would be visible (if possible).
         */
        float dy;
        final float pageHeight = getScaledPageHeight(currentPage);
        if (pageHeight < resultRect.height()) {
            // A rectangle taller than the page is centered on it: page 800 with top 100 and height
            // 1000 gives dy -200, so the rectangle spans -100 to 900.
            dy = -(resultRect.top + (int) (resultRect.height() - pageHeight) / 2);
        } else {
            // Otherwise it is pulled up only as far as needed: page 800 with the rectangle
            // spanning 700 to 900 gives dy -100, so it spans 600 to 800.
            dy = -Math.min(resultRect.top, Math.max(resultRect.bottom - pageHeight, 0));
        }

        resultRect.top += dy;
        resultRect.bottom += dy;
        resultRect.left += dx;
        resultRect.right += dx;

        return resultRect;
    }
}
