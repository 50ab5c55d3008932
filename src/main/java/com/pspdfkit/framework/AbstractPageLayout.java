package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.utilities.CollectionUtils;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Abstract representation of a page layout for use inside {@link DocumentView}.
 */
public abstract class AbstractPageLayout {

    /**
     * Snapshot of the viewport that can be saved in a parcel and later replayed through
     * applyViewState().
     */
    public static class ViewState implements Parcelable {

        /**
         * The visible rectangle, transformed with the page matrix of the current page.
         */
        public final RectF visibleRect;

        /**
         * The zoom of the current page.
         */
        public final float currentZoom;

        /**
         * The index of the current page.
         */
        public final int currentPageIndex;

        public ViewState(RectF visibleRect, int currentPageIndex, float currentZoom) {
            this.visibleRect = visibleRect;
            this.currentZoom = currentZoom;
            this.currentPageIndex = currentPageIndex;
        }

        @Override
        public String toString() {
            return new StringBuilder("ViewState{visibleRectCenter=")
                    .append(new PointF(visibleRect.centerX(), visibleRect.centerY()))
                    .append(", currentZoom=")
                    .append(currentZoom)
                    .append(", currentPageIndex=")
                    .append(currentPageIndex)
                    .append('}')
                    .toString();
        }

        // Parcelable implementation

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor, which reads the rect, then the
            // index, then the zoom.
            dest.writeParcelable(this.visibleRect, flags);
            dest.writeInt(this.currentPageIndex);
            dest.writeFloat(this.currentZoom);
        }

        /**
         * Reads fields in the same order writeToParcel wrote them; reordering either side corrupts
         * restored state.
         */
        public ViewState(Parcel in) {
            this.visibleRect = in.readParcelable(RectF.class.getClassLoader());
            this.currentPageIndex = in.readInt();
            this.currentZoom = in.readFloat();
        }

        public static final Parcelable.Creator<ViewState> CREATOR = new Parcelable.Creator<ViewState>() {
            @Override
            public ViewState createFromParcel(Parcel source) {
                return new ViewState(source);
            }

            @Override
            public ViewState[] newArray(int size) {
                return new ViewState[size];
            }
        };
    }

    // Restarted by restartTimer(); when it runs out, scrollAction is called.
    private final Completable scrollTimer = Completable.timer(50L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());

    // This is the runnable that is called when the scroll timer runs out.
    private final Action scrollAction = this::onScrollTimer;

    /**
     * Pending view state, applied by the action enqueued in {@link #applyViewState(ViewState)}.
     */
    protected ViewState viewState;

    // Document shown in the document view.
    protected final PdfDocument document;

    protected final PageLayout config;
    protected final DocumentView documentView;

    protected final int pageCount;
    protected int viewWidth;
    protected int viewHeight;

    protected final float initialZoom;
    protected final float zoomMin;
    protected final float zoomMax;

    // Used to correct the scroll position when the view size changes.
    protected int lastLeft = 0;
    protected int lastTop = 0;
    protected int deltaX = 0;
    protected int deltaY = 0;

    // Returned by needsRedraw(); reset when the size is updated.
    protected boolean needsRedrawFlag = false;

    private Disposable timerDisposable = null;

    // Pending actions
    private List<Runnable> pendingActions = new ArrayList<>();

    /**
     * Creates an abstract page layout.
     *
     * @param documentView The document view that the page layout serves.
     * @param viewWidth The currently available view width.
     * @param viewHeight The currently available view height.
     * @param initialZoom The initial zoom.
     * @param zoomMin The minimum zoom.
     * @param zoomMax The maximum zoom.
     * @param pageCount The number of pages in the document.
     * @param config The config to use for the layout.
     */
    public AbstractPageLayout(DocumentView documentView, int viewWidth, int viewHeight, float initialZoom, float zoomMin, float zoomMax, int pageCount, PageLayout config) {
        assert documentView.getDocument() != null;
        this.documentView = documentView;
        this.document = documentView.getDocument();

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        this.initialZoom = initialZoom;
        this.zoomMin = zoomMin;
        this.zoomMax = zoomMax;

        this.pageCount = pageCount;

        this.config = config;
    }

    public abstract int getPageTop(int page);

    protected abstract int getLayoutOffset(int page, int offset);

    /**
     * Transforms a rect that is in page coordinates to layout coordinates.
     *
     * @param rect the rectangle in page coordinates.
     *
     * @return the rectangle in layout coordinates.
     */
    public abstract RectF toLayoutRect(RectF rect);

    public Matrix getPageMatrix(int page, Matrix outMatrix) {
        // Setup default values.
        if (outMatrix != null) {
            outMatrix.reset();
        } else {
            outMatrix = new Matrix();
        }

        // The page zoom is used as the scale, and the scaled page height as the vertical
        // translation.
        final float zoom = getZoomForPage(page);
        // For example, a zoom of 2 on a page 600 units high gives a translation of 1200.
        final float scaledPageTop = document.getPageSize(page).height * zoom;

        // Setup matrix.
        outMatrix.setScale(zoom, -zoom);
        // The negative y scale flips the page's y axis, and this translation moves the origin back
        // to the page top.
        outMatrix.postTranslate(0, scaledPageTop);

        return outMatrix;
    }

    /**
     * Calls {@link #animateToPage(int, int, int, float, long, long)} with 500 as its last argument.
     */
    public void scrollToPage(int page, int x, int y, float zoom, long duration) {
        animateToPage(page, x, y, zoom, duration, 500L);
    }

    public abstract void setZoom(float desiredZoom);

    /**
     * Scrolls to a given page at a specific position.
     *
     * @param pageIndex The index of the page to scroll to (zero-based).
     * @param offsetX The offset on the x axis of the given page.
     * @param offsetY The offset on the y axis of the given page.
     */
    public abstract void setScrollPosition(int pageIndex, int offsetX, int offsetY);

    /**
     * Scrolls to a position on a page with the given zoom.
     *
     * @param pageIndex The page index.
     * @param x         The new scroll x.
     * @param y         The new scroll y.
     * @param zoom      The desired zoom.
     * @param duration  Indicates how long the scroll should take.
     */
    public abstract void zoomToPage(int pageIndex, int x, int y, float zoom, long duration);

    /**
     * Animates to a given position on a given page.
     *
     * @param page     The index of the page to scroll to (zero-based).
     * @param x        The offset on the x axis of the given page.
     * @param y        The offset on the y axis of the given page.
     * @param zoom     The zoom the view should be displayed at.
     * @param duration The animation time the scroll will take.
     * @param delay    The delay of the animation.
     */
    protected abstract void animateToPage(int page, int x, int y, float zoom, long duration, long delay);

    /**
     * Updates the state of the given page.
     *
     * @param pageIndex  The index of the page.
     * @param shouldSnap Whether to snap to the page.
     */
    public abstract void updatePageState(int pageIndex, boolean shouldSnap);

    /**
     * Returns the initial zoom to show a document in.
     */
    public float getInitialZoom() {
        return initialZoom;
    }

    /**
     * Updates the size of this layout.
     */
    public void updateSize(int viewWidth, int viewHeight) {
        // Deltas must be taken before lastLeft and lastTop are overwritten, or they would always
        // be zero.
        deltaX = documentView.getLeft() - lastLeft;
        deltaY = documentView.getTop() - lastTop;
        lastLeft = documentView.getLeft();
        lastTop = documentView.getTop();

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        RectF visibleRect = getVisibleRect();
        // Shifts the viewport by how far the view moved, then resizes it to the new view size so
        // the content stays put.
        visibleRect.left += deltaX;
        visibleRect.top += deltaY;
        visibleRect.right = visibleRect.left + this.viewWidth;
        visibleRect.bottom = visibleRect.top + this.viewHeight;
        // Zero duration, so the correction takes effect at once rather than animating.
        applyScrollRect(visibleRect, 0);

        needsRedrawFlag = false;

        restartTimer();
    }

    /**
     * Returns the viewport rectangle relative to the current page.
     */
    public RectF getCurrentPageRect() {
        return getPageBounds(getCurrentPageIndex());
    }

    /**
     * Returns the currently visible rect, which is the current page rect.
     */
    public RectF getVisibleRect() {
        return getCurrentPageRect();
    }

    /**
     * Returns the viewport rectangle relative to the given page.
     */
    protected RectF getPageBounds(int indexToGet) {
        // A new rect on every call, so callers may change it freely.
        RectF pageRect = new RectF();

        // Page offsets are subtracted from the scroll position, making the rect relative to the
        // given page.
        pageRect.left = documentView.getScrollX() - getPageX(indexToGet);
        pageRect.top = documentView.getScrollY() - getPageY(indexToGet);
        pageRect.right = pageRect.left + viewWidth;
        pageRect.bottom = pageRect.top + viewHeight;

        return pageRect;
    }

    public float getZoomMax() {
        return zoomMax;
    }

    public float getZoomMin() {
        return zoomMin;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * True if the layout is ready.
     */
    public abstract boolean isLayoutReady();

    /**
     * Returns the pending view state, or a new one built from the current page.
     */
    public ViewState getViewState() {
        // A pending state wins over the live position, so a state that is saved before it has been
        // restored is not lost.
        if (viewState == null) {
            RectF pageRect = getCurrentPageRect();

            // Converts the viewport from layout coordinates using the current page's matrix,
            // matching how restoreViewState reads it back.
            MatrixUtils.transformRect(pageRect, getPageMatrix(getCurrentPageIndex(), null));
            return new ViewState(pageRect, getCurrentPageIndex(), getZoomForPage(getCurrentPageIndex()));
        }
        return viewState;
    }

    /**
     * Returns the current page index.
     */
    public abstract int getCurrentPageIndex();

    /**
     * Returns the scroll x position.
     */
    public abstract int getScrollX();

    /**
     * Returns the scroll y position.
     */
    public abstract int getScrollY();

    /**
     * Returns the maximum possible x position that the layout can be scrolled to.
     */
    public abstract int getMaxScrollX();

    /**
     * Returns the zoom factor of the given page.
     */
    public abstract float getZoomForPage(int pageIndex);

    /**
     * Check if a certain level of zoom is allowed.
     *
     * @param zoom The zoom to check.
     */
    public abstract boolean canZoomTo(float zoom, float minZoom, float maxZoom);

    /**
     * Check if a certain level of zoom out is allowed.
     *
     * @param zoom The zoom to check.
     */
    public abstract boolean canZoomOut(float zoom, float minZoom, float maxZoom);

    /**
     * True while the layout is scrolling.
     */
    public abstract boolean isScrolling();

    protected abstract int getPageSpacing(int pageIndex);

    /**
     * True while the layout is animating.
     */
    public abstract boolean isAnimating();

    /**
     * An idle state that indicates document view is not doing any active work.
     *
     * @return true if not scrolling, animating, or not processing a pending view state, false otherwise.
     */
    public boolean isIdle() {
        // Idle requires no running timer, no queued actions and no pending view state, besides not
        // scrolling or animating.
        return !isScrolling() && !isAnimating() &&
                (timerDisposable == null || timerDisposable.isDisposed()) &&
                pendingActions.isEmpty() &&
                viewState == null;
    }

    /**
     * Return true if there is a pending view state for the page layout.
     *
     * @return true if page layout is waiting to apply a view state, false otherwise.
     */
    public boolean hasViewState() {
        return viewState != null;
    }

    /**
     * Return the horizontal offset for the provided page.
     */
    public abstract int getPageX(int page);

    /**
     * Return the vertical offset for the provided page.
     */
    public abstract int getPageY(int page);

    /**
     * Returns the horizontal offset for the provided page.
     */
    public abstract int getOffsetX(int page, int pageWidth);

    /**
     * Restarts the scroll timer; onScrollTimer() is called when it runs out.
     */
    protected void restartTimer() {
        // Disposing first ensures only one timer runs, so onScrollTimer fires once, 50 ms after
        // the last restart.
        FrameworkHelpers.disposeIfActive(timerDisposable);
        timerDisposable = scrollTimer.subscribe(scrollAction);
    }

    /**
     * Scroll to a given rectangle on a given page.
     *
     * @param page     The index of the page.
     * @param duration The animation time the scroll should take.
     */
    protected abstract void scrollToRectNow(RectF paddedScrollRect, int page, long duration);

    /**
     * Scroll to a given rectangle on a given page.
     *
     * @param scrollRect The rectangle on the page you want to scroll to.
     * @param page       The index of the page you want to scroll to.
     * @param duration   Controls the animation duration.
     */
    public abstract void scrollToRect(RectF scrollRect, int page, long duration);

    /**
     * Scroll to a given rectangle on a given page.
     *
     * @param scrollRect The rectangle on the page you want to scroll to.
     * @param page       The index of the page you want to scroll to.
     * @param duration   Controls the animation duration.
     * @param checkPageAnnotation Additional flag for the scroll.
     */
    public abstract void scrollToRect(RectF scrollRect, int page, long duration, boolean checkPageAnnotation);

    /**
     * Scroll to the given rect.
     *
     * @param rect the rect to scroll to.
     */
    protected abstract void applyScrollRect(RectF rect, long duration);

    /**
     * Enqueues an action that is run by {@link #runPendingActions()}.
     *
     * @param pendingAction the action to run later.
     */
    protected void enqueue(Runnable pendingAction) {
        pendingActions.add(pendingAction);
    }

    /**
     * Runs any pending actions that have previously been enqueued.
     */
    public void runPendingActions() {
        // Actions enqueued while this loop runs would break the iteration; the list is cleared
        // only after every action has run.
        for (Runnable pendingAction : pendingActions) {
            pendingAction.run();
        }
        pendingActions.clear();
    }

    private void restoreViewState(ViewState viewState) {
        // Center of the saved visible rect, transformed with the page matrix of the saved page.
        PointF viewportCenterInViewState1 = CollectionUtils.getCenter(viewState.visibleRect);

        // Rectangle of the viewport size at the saved zoom, centered on that point.
        int viewportWidthInViewState2 = (int) (viewWidth / viewState.currentZoom);
        int viewportHeightInViewState2 = (int) (viewHeight / viewState.currentZoom);

        RectF visibleRectInViewState2 = new RectF(viewportCenterInViewState1.x - viewportWidthInViewState2 / 2f,
                viewportCenterInViewState1.y - viewportHeightInViewState2 / 2f,
                viewportCenterInViewState1.x + viewportWidthInViewState2 / 2f,
                viewportCenterInViewState1.y + viewportHeightInViewState2 / 2f);

        // Scroll to it immediately.
        scrollToRectNow(toLayoutRect(visibleRectInViewState2), viewState.currentPageIndex, 0);

        // Reset view state if it was not changed during restore process.
        if (this.viewState == viewState) {
            this.viewState = null;
            documentView.onViewStateRestored();
        }
    }

    /**
     * Sets the view state and enqueues its restoration.
     *
     * @param viewState the view state used to restore the scroll position.
     */
    public void applyViewState(ViewState viewState) {
        // Stored before enqueueing so getViewState and isIdle report it until the queued restore
        // runs.
        this.viewState = viewState;

        updatePageState(viewState.currentPageIndex, false);

        enqueue(() -> restoreViewState(viewState));
    }

    /**
     * Attach a {@link PageView} to the root layout.
     *
     * @param pageView the {@link PageView} to attach.
     */
    public abstract void attachPageView(PageView pageView);

    /**
     * Attach a {@link PageView} to the root layout.
     *
     * @param pageView the {@link PageView} to attach, pageIndex the page index of the
     *                 {@link PageView} and pageNumber the page number of the
     *                 {@link PageView}
     */
    public abstract void attachPageView(PageView pageView, int pageIndex, int pageNumber);

    public abstract void setEnabled(boolean enabled);

    /**
     * Set the current page.
     *
     * @param page The new current page.
     */
    public abstract void setCurrentPage(int page);

    /**
     * Sets a redraw flag indicating the page layouts needs to redraw its contents.
     */
    public abstract void setRedrawNeeded(boolean redrawNeeded);

    /**
     * @return True if a redraw is needed.
     */
    public boolean needsRedraw() {
        return needsRedrawFlag;
    }

    protected abstract int getPageGap(int spacingPixels);

    /**
     * Called when the scroll timer runs out.
     */
    public abstract void onScrollTimer();

    public abstract boolean isPageVisible(int pageIndex, int pageHeight);

    /**
     * Whether the specified page is in view or not.
     *
     * @param pageIndex  The page index.
     * @param pageHeight The page height.
     * @return Whether the specified page is in view or not.
     */
    public abstract boolean isPageInView(int pageIndex, int pageHeight);

    public abstract int getFirstVisiblePage();

    public abstract int getLastVisiblePage();

    public abstract boolean isPageLoaded(int page, int pageHeight);

    public abstract int getPageWidthInView(int pageIndex);

    /**
     * Returns the size of the given page.
     */
    public abstract Size getPageSize(int pageIndex);

    public abstract int getPagesCount();
}
