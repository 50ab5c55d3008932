/*
 * Lays out pages side by side in spreads that scroll horizontally; every page's vertical offset is
 * 0. The page offsets computed in the constructor drive page lookup, paging flings and the
 * horizontal scroll range. Drags and flings go either to zoomScroller, which pans inside the
 * zoomed current spread, or to pageScroller, which moves between spreads. onDown records whether
 * the zoomed spread touches its left or right edge, and onFling and scrollBy read those flags, so
 * each gesture needs onDown to run first.
 */
package com.pspdfkit.framework;

import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

public class PageScrollLayout extends ScrollLayoutBase {

    // Horizontal offset of each page; pages of the same spread share an offset.
    private int[] pageOffsets;
    private boolean atStart = false;
    private boolean atEnd = false;

    public PageScrollLayout(DocumentView documentView, int i, int i2, float f, float f2, float f3, int i3, boolean z, boolean z2, boolean z3, PageLayout pageLayout) {
        super(documentView, i, i2, f, f2, f3, i3, z, z2, z3, pageLayout);
        int pageCount = document.getPageCount();
        // Page 0 sits at 0. With z2 set, page 1 also sits at 0, so the first spread holds two
        // pages. Each later page adds i + i3 to the page two before it. Example with i=500, i3=20:
        // z2 false gives 0, 520, 520, 1040, 1040, and z2 true gives 0, 0, 520, 520, 1040.
        this.pageOffsets = new int[pageCount];
        if (pageCount > 0) {
            this.pageOffsets[0] = 0;
            int i4 = 1;
            if (pageCount > 1) {
                if (z2) {
                    this.pageOffsets[1] = 0;
                    i4 = 2;
                }
                while (i4 < pageCount) {
                    int[] offsets = this.pageOffsets;
                    offsets[i4] = offsets[Math.max(i4 - 2, 0)] + i + i3;
                    i4++;
                }
            }
            // Layout runs only when there are pages; an empty document gets an empty offset array
            // and no layout.
            layoutPage(currentPage);
        }
    }

    // Flings inside the zoomed spread, or pages to the next spread at an edge.
    @Override
    public boolean onFling(int i, int i2) {
        if (scrollingDisabled) {
            return false;
        }
        // A scroll past an edge that onDown recorded switches pages even while zoomed: i<0 at the
        // start, i>0 at the end.
        boolean atEdge = (this.atStart && i < 0) || (this.atEnd && i > 0);
        if ((!atEdge && zoomed) || !canSwitchPages(false)) {
            zoomScroller.forceFinished(true);
            // Two-page spreads add page spacing to the scaled width. An axis whose scaled content
            // is smaller than the view gets zero velocity, so it does not move.
            int scaledWidth = (int) (getSpreadWidth(currentPage) * zoomScale) + (isSinglePageSpread(currentPage) ? 0 : pageSpacing);
            int scaledHeight = (int) (getSpreadHeight(currentPage) * zoomScale);
            if (scaledHeight < viewHeight) {
                i2 = 0;
            }
            if (scaledWidth < viewWidth) {
                i = 0;
            }
            zoomScroller.fling(zoomScrollX, zoomScrollY, -i, -i2);
        } else {
            // Targets two pages away in the fling direction from the page getPageAt reports,
            // clamped to the document; e.g. from page 3 of 10 a positive velocity targets page 5,
            // and a 250 ms scroll ends at that page's offset.
            int targetPage = FrameworkHelpers.clampInt(((int) Math.signum(i)) * 2 + getPageAt(currentScrollX, currentScrollY), 0, document.getPageCount() - 1);
            pageScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), getPageOffsetX(targetPage) - documentView.getScrollX(), 0, 250);
        }
        ViewCompat.postInvalidateOnAnimation(documentView);
        return true;
    }

    @Override
    public boolean scrollBy(int i, int i2) {
        boolean atEdge = (this.atStart && i < 0) || (this.atEnd && i > 0);
        if ((!atEdge && zoomed) || !canSwitchPages(false)) {
            int scaledWidth = (int) (getSpreadWidth(currentPage) * zoomScale) + (isSinglePageSpread(currentPage) ? 0 : pageSpacing);
            int scaledHeight = (int) (getSpreadHeight(currentPage) * zoomScale);
            if (scaledHeight < viewHeight) {
                i2 = 0;
            }
            if (scaledWidth < viewWidth) {
                i = 0;
            }
            // A duration of 0 applies the drag distance at once instead of animating it.
            zoomScroller.startScroll(zoomScrollX, zoomScrollY, -i, -i2, 0);
        } else {
            pageScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), i, i2, 0);
        }
        ViewCompat.postInvalidateOnAnimation(documentView);
        return true;
    }

    @Override
    public int getPageOffsetX(int i) {
        return this.pageOffsets[i];
    }

    @Override
    public int getLastPageOffsetX() {
        return getPageOffsetX(document.getPageCount() - 1);
    }

    @Override
    public int getLastPageOffsetY() {
        return 0;
    }

    @Override
    public int computeVerticalScrollOffset() {
        // At the default zoom there is no vertical scroll; otherwise the offset is the negated
        // zoom scroll Y.
        return zoomScale == defaultZoomScale ? 0 : -zoomScrollY;
    }

    @Override
    public int computeVerticalScrollRange() {
        return viewHeight + (zoomScale == defaultZoomScale ? 0 : getZoomedContentHeight() - getContentHeight());
    }

    @Override
    public boolean onDown() {
        super.onDown();
        zoomScroller.forceFinished(true);
        // atStart means the content's left edge is at or right of the view's left edge. atEnd
        // means its right edge, spacing included, is at or left of the view's right edge. Example:
        // a single page 400 wide at zoom 2 is 800, and scroll -400 in a 400-wide view gives 400 <=
        // 400, so atEnd.
        this.atStart = zoomScrollX >= 0;
        this.atEnd = ((int) (((float) getSpreadWidth(currentPage)) * zoomScale)) + (isSinglePageSpread(currentPage) ? 0 : pageSpacing) + zoomScrollX <= viewWidth;
        return true;
    }

    @Override
    public int computeHorizontalScrollRange() {
        return viewWidth + getLastPageOffsetX();
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getDisplayedPageAt(int i, int i2) {
        return toDisplayedPage(ActionExecutor.adjustPage(getPageAt(i, i2)));
    }

    @Override
    public int getPageAt(int i, int i2) {
        // Returns the page whose offset range holds the view's horizontal center. Pages that share
        // an offset have an empty range, so the higher page of a pair is found; with offsets 0,
        // 520, 520, 1040 a center of 600 gives page 2. A center that no earlier range holds falls
        // to the last page, and the starting value survives only when there are no pages.
        int center = (viewWidth / 2) + i;
        int page = ActionExecutor.normalizePage(currentPage);
        int length = this.pageOffsets.length;
        for (int i4 = 0; i4 < length; i4++) {
            if (i4 == length - 1) {
                page = i4;
            } else {
                int[] offsets = this.pageOffsets;
                if (offsets[i4] <= center && center < offsets[i4 + 1]) {
                    page = i4;
                    break;
                }
            }
        }
        return resolvePage(page);
    }

    @Override
    public int computeHorizontalScrollOffset() {
        // A negative scroll X reports as 0.
        return Math.max(documentView.getScrollX(), 0);
    }

    @Override
    public Size getPageSize(int i) {
        return pageSizes.get(i);
    }

    @Override
    public void zoomBy(int i, int i2, int i3, float f, long j) {
        zoomTo(i, i2, i3, zoomScale * f, j);
    }

    @Override
    public int getPageOffsetY(int i) {
        return 0;
    }
}
