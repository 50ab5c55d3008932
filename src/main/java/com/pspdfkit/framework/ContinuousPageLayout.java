/*
 * Lays pages out side by side at fixed horizontal offsets and sends each gesture either inside the
 * zoomed current page (scroller) or across pages (pageScroller). onScrollStarted records whether
 * the page's left or right edge is already visible, and scrollBy and fling use those flags to
 * choose. Offsets are indexed by display order, so page indexes pass through
 * pageLayout.toDisplayIndex first.
 */
package com.pspdfkit.framework;

import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

public final class ContinuousPageLayout extends PageLayout2 {
    private boolean atStart = false;
    private boolean atEnd = false;

    private int[] pageOffsets;

    public ContinuousPageLayout(DocumentView view, int viewWidth, int viewHeight, float minZoom, float maxZoom, float initialZoom, int animateDistance, boolean animate, PageLayout pageLayout) {
        super(view, viewWidth, viewHeight, minZoom, maxZoom, initialZoom, animateDistance, animate, pageLayout);

        // Each slot starts one view width plus animateDistance after the previous one; viewWidth
        // 1000 and animateDistance 50 give 0, 1050, 2100. At least one page is required, since
        // slot 0 is always written.
        final int pageCount = document.getPageCount();
        pageOffsets = new int[pageCount];
        pageOffsets [ 0 ] = 0;
        for(int i = 1; i < pageCount; ++i) {
            pageOffsets[i] = pageOffsets[i-1] + viewWidth + animateDistance;
        }

        setCurrentPage(currentPage);
    }


    @Override
    public boolean fling(final int velocityX, final int velocityY) {
        int vx = velocityX, vy = velocityY;

        if (interactionLocked) {
            return false;
        }

        boolean isScrolledLeft = atStart && vx < 0;
        boolean isScrolledRight = atEnd && vx > 0;
        // Movement stays inside the page when the gesture does not push past an edge already
        // reached and page scrolling is enabled, or whenever canScrollWithinPage(false) is false;
        // otherwise the page changes.
        if (!(isScrolledLeft || isScrolledRight) && pageScrollEnabled || !canScrollWithinPage(false)) {
            scroller.forceFinished(true);

            int h = (int) (pageSizes.get(currentPage).height * zoom);
            int w = (int) (pageSizes.get(currentPage).width * zoom);

            // A page that fits inside the view on an axis gets no velocity along that axis.
            if (h < viewHeight) vy = 0;
            if (w < viewWidth) vx = 0;

            scroller.fling(scrollX, scrollY, -vx, -vy);
        } else {
            final int pageCount = document.getPageCount();
            // A positive vx moves to the next display slot and a negative one to the previous; the
            // target is clamped to valid pages and reached in 250 ms.
            final int increment = (int)Math.signum(vx);
            int newPage = getPageAtPosition(positionX, positionY) + increment;
            newPage = FrameworkHelpers.clampInt(newPage, 0, pageCount -1);
            int newOffset = getPageOffset(newPage) - view.getScrollX();
            pageScroller.startScroll(view.getScrollX(), view.getScrollY(), newOffset, 0, 250);
        }

        ViewCompat.postInvalidateOnAnimation(view);
        return true;
    }

    @Override
    public boolean scrollBy(int disX, int disY) {
        int x = disX, y = disY;

        boolean isScrolledLeft = atStart && x < 0;
        boolean isScrolledRight = atEnd && x > 0;
        // This is the same choice as in fling, but duration 0 makes the position jump at once.
        if (!(isScrolledLeft || isScrolledRight) && pageScrollEnabled || !canScrollWithinPage(false)) {
            int h = (int) (pageSizes.get(currentPage).height * zoom);
            int w = (int) (pageSizes.get(currentPage).width * zoom);

            if (h < viewHeight) y = 0;
            if (w < viewWidth) x = 0;

            scroller.startScroll(scrollX, scrollY, -x, -y, 0);
        } else {
            pageScroller.startScroll(view.getScrollX(), view.getScrollY(), x, y, 0);
        }

        ViewCompat.postInvalidateOnAnimation(view);
        return true;
    }

    @Override
    public int getPageOffset(int index) {
        return pageOffsets[index];
    }

    @Override
    public int getContentEnd() {
        return (int)getPageOffset(document.getPageCount() - 1);
    }
    
    @Override
    public int getMinScrollY() {
        // At layoutZoom the vertical range is 0 to viewHeight; once zoomed, it reaches up by
        // scrollY and down by the content height beyond the viewport.
        return zoom != layoutZoom ? -scrollY : 0;
    }

    @Override
    public int getMaxScrollY() {
        return viewHeight + (zoom != layoutZoom ? getScaledContentHeight() - getScaledViewportHeight() : 0);
    }

    @Override
    public boolean onScrollStarted() {
        super.onScrollStarted();

        scroller.forceFinished(true);
        // With a page width of 800 at zoom 1.5 and scrollX -200, 1200 - 200 = 1000 sets atEnd for
        // a viewWidth of 1000.
        atStart = scrollX >= 0;
        atEnd = (int) (pageSizes.get(currentPage).width * zoom) + scrollX <= viewWidth;
        return true;
    }

    @Override
    public int getMaxScrollX () {
        return viewWidth + getContentEnd();
    }

    @Override
    public int getScrollForPage(int page) {
        final int pageOrder = pageLayout.toDisplayIndex(page);
        final int currentPageOrder = pageLayout.toDisplayIndex(currentPage);
        final int pageWidth = (int)(pageSizes.get(page).width * layoutZoom);
        int offset = 0;

        // For an earlier slot, a narrow page is centred and a wide one is right-aligned: viewWidth
        // 1000 and width 1200 give -200.
        if (pageOrder < currentPageOrder && currentPage != -1) {
            // Place page at right border when we come from right.
            offset = viewWidth > pageWidth ? (viewWidth - pageWidth) / 2 : viewWidth - pageWidth;
        } else if (page == currentPage) {
            offset = scrollX;
        } else {
            // Center the page when we come from left.
            offset = Math.max((viewWidth - pageWidth) / 2, 0);
        }

        return getPageOffset(pageOrder) + offset;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getPageAtPosition(int x, int y) {
        // The half-width shift picks the slot under the view centre: with offsets 0, 1050, 2100
        // and viewWidth 1000, x 600 becomes 1100, which is slot 1.
        x += (viewWidth/2);
        int result = pageLayout.toDisplayIndex(currentPage);
        int max = pageOffsets.length;
        for (int i = 0; i < max; ++i) {
            if (i == max - 1) {
                return i;
            }
            if (pageOffsets[i] <= x && x < pageOffsets[i+1]) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public int getPageIndexAtPosition(int x, int y) {
        return pageLayout.toPageIndex(getPageAtPosition(x, y));
    }

    @Override
    public void scrollToPage(int page, int xOffset, int yOffset, float targetZoom, long duration) {
        // targetZoom is relative, multiplied by the current zoom.
        startAnimation(page, xOffset, yOffset, zoom * targetZoom, duration);
    }

    @Override
    public Size getPageSize(final int page) {
        return pageSizes.get(page);
    }

    @Override
    public int getScrollPosition() {
        return Math.max(view.getScrollX(), 0);
    }

    @Override
    public int getPageInset(int index) {
        return 0;
    }

    @Override
    public int getLeadingPadding() {
        return 0;
    }
}
