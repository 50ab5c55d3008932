/*
 * Lays out document pages in one vertical column and handles scroll and fling gestures on it. Each
 * page starts at a fixed offset of one container height plus spacing below the previous page. When
 * zoomed in, or when page switching is not allowed, gestures move the content within the current
 * page through pageContentScroller. Otherwise they move the whole view through viewScroller, and a
 * fling snaps to the next or previous page. updateScrollBounds recomputes the atStart and atEnd
 * flags that both gesture paths use.
 */
package com.pspdfkit.framework;

import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

public final class ContinuousVerticalScroller extends PageLayout2 {
	/**
	 * These are uniform steps. With containerHeight 1000 and spacing 20 the offsets are 0, 1020
	 * and 2040, whatever the actual page sizes are.
	 */
	private int[] pageOffsets;
	private boolean atStart;
	private boolean atEnd = false;

	public ContinuousVerticalScroller(DocumentView documentView, int containerWidth, int containerHeight,
			float defaultZoom, float fitZoom, float maxZoom, int spacing, boolean limitZoomToPages,
			PageLayout pageLayout) {
		super(documentView, containerWidth, containerHeight, defaultZoom, fitZoom, maxZoom, spacing, limitZoomToPages,
				pageLayout);

		int numPages = document.getPageCount();
		pageOffsets = new int[numPages];
		// Writing index 0 needs at least one page. With zero pages this line throws.
		pageOffsets[0] = 0;
		for (int i = 1; i < numPages; ++i) {
			pageOffsets[i] = pageOffsets[i - 1] + containerHeight + spacing;
		}

		updatePageIndex(currentPage);
	}

	@Override
	public boolean fling(int scrollVelocityX, int scrollVelocityY) {
		if (scrollLocked) {
			return false;
		}
		final boolean scrollingOutsideTopOrBottom;
		// Pushing past the top edge of a zoomed page (negative velocity) or past its bottom edge
		// (positive velocity) goes to page switching instead of scrolling the content.
		if (atStart && scrollVelocityY < 0 || atEnd && scrollVelocityY > 0) {
			scrollingOutsideTopOrBottom = true;
		} else {
			scrollingOutsideTopOrBottom = false;
		}

		if (!scrollingOutsideTopOrBottom && zoomedIn || !canSwitchPages(false)) {
			pageContentScroller.forceFinished(true);
			final int contentHeight = (int) (pageSizes.get(currentPage).height * zoomScale);
			final int contentWidth = (int) (pageSizes.get(currentPage).width * zoomScale);

			// When the zoomed page is smaller than the view on an axis, that axis's velocity is
			// zeroed so the content does not drift. Velocities are negated because the page offset
			// moves against the gesture.
			if (contentHeight < viewHeight) {
				scrollVelocityY = 0;
			}
			if (contentWidth < viewWidth) {
				scrollVelocityX = 0;
			}
			pageContentScroller.fling(pageOffsetX, pageOffsetY, -scrollVelocityX, -scrollVelocityY);
		} else {
			int pages = document.getPageCount();
			int endPage = FrameworkHelpers.clampInt(
					getPageIndexAt(gestureStartX, gestureStartY) + (int) Math.signum(scrollVelocityY), 0, pages - 1);
			int targetScrollY = getPageOffset(endPage);
			int deltaY = targetScrollY - documentView.getScrollY();
			viewScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), 0, deltaY, 250);
		}

		ViewCompat.postInvalidateOnAnimation(documentView);

		return true;
	}

	@Override
	public boolean scrollBy(int dx, int dy) {
		final boolean scrollingOutsideTopOrBottom;
		if (atStart && dy < 0 || atEnd && dy > 0) {
			scrollingOutsideTopOrBottom = true;
		} else {
			scrollingOutsideTopOrBottom = false;
		}

		if (!scrollingOutsideTopOrBottom && zoomedIn || !canSwitchPages(false)) {
			final int contentHeight = (int) (pageSizes.get(currentPage).height * zoomScale);
			final int contentWidth = (int) (pageSizes.get(currentPage).width * zoomScale);

			if (contentHeight < viewHeight) {
				dy = 0;
			}
			if (contentWidth < viewWidth) {
				dx = 0;
			}
			// A duration of 0 applies the move at once, on the next animation frame.
			pageContentScroller.startScroll(pageOffsetX, pageOffsetY, -dx, -dy, 0);
		} else {
			viewScroller.startScroll(documentView.getScrollX(), documentView.getScrollY(), dx, dy, 0);
		}

		ViewCompat.postInvalidateOnAnimation(documentView);

		return true;
	}

	@Override
	public int getScrollOffset() {
		int offset = viewWidth + (zoomScale != baseZoomScale ? (getMaxScrollX() - getMinScrollX()) : 0);
		return offset;
	}

	@Override
	public int getPageOffset(int page) {
		return pageOffsets[page];
	}

	@Override
	public int getMaxScrollOffset() {
		return getPageOffset(document.getPageCount() - 1);
	}

	@Override
	public int getScrollTop() {
		return Math.max(documentView.getScrollY(), 0);
	}

	@Override
	public int getScrollBottom() {
		return viewHeight + getMaxScrollOffset();
	}

	@Override
	public boolean updateScrollBounds() {
		super.updateScrollBounds();

		pageContentScroller.forceFinished(true);
		// atStart means the page top is at or below the view top. atEnd means the zoomed page
		// bottom is at or above the view bottom. For example, a height of 800 at zoom 1.5 gives
		// 1200, and 1200 + (-500) = 700 <= 800.
		atStart = pageOffsetY >= 0;
		atEnd = (int) (pageSizes.get(currentPage).height * zoomScale) + pageOffsetY <= viewHeight;
		return true;
	}

	@Override
	public int getCenteredPageOffset(int page) {
		final int pageHeight = (int) (pageSizes.get(page).height * baseZoomScale);
		int value;
		// Pages above the current one are centered if they fit, and otherwise placed with their
		// bottom at the view bottom. The current page keeps its offset. Pages below are centered,
		// or top-aligned when taller than the view.
		if (page < currentPage && currentPage != -1) {
			if (viewHeight > pageHeight) {
				value = (viewHeight - pageHeight) / 2;
			} else {
				value = viewHeight - pageHeight;
			}
		} else if (page == currentPage) {
			value = pageOffsetY;
		} else {
			value = Math.max((viewHeight - pageHeight) / 2, 0);
		}
		final int offsetScroll = pageOffsets[page] + value;
		return offsetScroll;
	}

	@Override
	public int findPageIndex(int scrollPositionX, int scrollPositionY) {
		int lastPageFound = currentPage;
		final int centeringOffsetY = viewHeight / 2;
		// Uses the viewport center. With viewHeight 800 and scrollY 700, y is 1100, which lies in
		// the band 1020 to 2040, so the result is page 1. Any y outside an earlier band resolves
		// to the last page.
		int y = scrollPositionY + centeringOffsetY;
		for (int i = 0, len = pageOffsets.length; i < len; i++) {
			if (i == len - 1) {
				lastPageFound = i;
			} else if (pageOffsets[i] <= y && y < pageOffsets[i + 1]) {
				return i;
			}
		}
		return lastPageFound;
	}

	@Override
	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public int getStartPadding() {
		return 0;
	}

	@Override
	public int getPageIndexAt(int x, int y) {
		return findPageIndex(x, y);
	}

	@Override
	public int getPageInset(int pageIndex) {
		return 0;
	}

	@Override
	public Size getPageSize(int pageIndex) {
		return pageSizes.get(pageIndex);
	}

	@Override
	public void animateScrollTo(int x, int y, int position, float zoomFactor, long duration) {
		// Turns the relative factor into an absolute zoom. For example, zoomScale 2 times a factor
		// of 1.5 gives 3.
		animateScrollToAbsoluteZoom(x, y, position, zoomScale * zoomFactor, duration);
	}

	@Override
	public int getLeadingOffset() {
		// Non-zero only while zoomed away from the base scale.
		int offset = zoomScale != baseZoomScale ? -pageOffsetX : 0;
		return offset;
	}
}
