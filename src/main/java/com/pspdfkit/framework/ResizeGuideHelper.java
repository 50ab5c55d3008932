/*
 * Snaps a rectangle being resized to two shapes and draws a dashed guide line while a snap is
 * active. For corner handles, the snap puts the dragged corner on the reference rectangle's
 * diagonal, matching that rectangle's aspect ratio. For edge handles on shapes that are not
 * rotated, it makes width and height equal. handleResize writes its changes into the offsets of
 * the shared RectEdges state, then snapToBounds clamps them against a containing rectangle. A
 * successful snap records activeHandle; updateGuide then builds the guide path from the view's
 * handle positions, draw strokes it and clearGuide removes it.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.utilities.CollectionUtils;

/**
 * This class is responsible for displaying and helping with resizing guides.
 */
class ResizeGuideHelper {
    /**
     * Chosen per handle by getGuideMode; it decides both the snap that handleResize tries and the
     * shape of the line that updateGuide draws.
     */
    enum GuideMode {
        NONE, VERTICAL, HORIZONTAL, DIAGONAL_TOP_LEFT, DIAGONAL_TOP_RIGHT
    }

    private final ResizeView view;
    /**
     * Taken from the guide style's line extension and only used to lengthen the drawn guide past
     * both of its end points.
     */
    private final float guideSnapDistance;
    /**
     * Snap threshold from the configuration, divided by the view's zoom scale each time it is
     * compared.
     */
    private final float snapAllowance;
    private final Paint guidePaint;
    /**
     * Null while no guide is shown, in which case draw returns without painting.
     */
    private Path guidePath;
    /**
     * Handle of the last successful snap; null means there is no guide to build.
     */
    private ResizeView.ResizeHandle activeHandle;
    private RectEdges resizeState;

    { // Non static initializations for member fields of the type.
        // A single RectEdges is reused for every handleResize call, so each call overwrites the
        // previous call's state.
        resizeState = new RectEdges();
    }

    public ResizeGuideHelper(ResizeView view, final PdfConfiguration configuration) {
        Rect bounds = new Rect();

        final GuideStyle guideStyle = CollectionUtils.getGuideStyle();
        this.view = view;
        snapAllowance = configuration.getResizeGuideSnapAllowance();
        guideSnapDistance = guideStyle.guideLineExtension;
        guidePaint = new Paint();
        guidePaint.setColor(guideStyle.guideLineColor);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(guideStyle.guideLineWidth);
        // Android's DashPathEffect needs an even number of intervals, at least two, or it throws
        // IllegalArgumentException. The configured list must meet that rule.
        float[] intervals = new float[configuration.getGuideLineIntervals().size()];
        for (int i = 0; i < intervals.length; ++i) {
            intervals[i] = configuration.getGuideLineIntervals().get(i);
        }
        guidePaint.setPathEffect(new DashPathEffect(intervals, 0));
    }

    public void clearGuide() {
        activeHandle = null;
        guidePath = null;
        // Invalidating makes the removed guide disappear on the next draw pass.
        view.invalidate();
    }

    public void updateGuide() {
        // Without an active snap there is nothing to rebuild. For corner handles, the line runs
        // from the opposite corner to the dragged corner; for edge handles, it joins the midpoints
        // of the other two edges.
        if (activeHandle != null) {
            Point p1 = null;
            Point p2 = null;
            switch (activeHandle) {
                case TOP_LEFT:
                    p1 = view.getHandlePosition(ResizeView.ResizeHandle.BOTTOM_RIGHT);
                    p2 = view.getHandlePosition(ResizeView.ResizeHandle.TOP_LEFT);
                    break;

                // Dragging the top or bottom edge draws a horizontal line between the left and
                // right edge midpoints.
                case TOP_CENTER:
                case BOTTOM_CENTER:
                    p1 = view.getHandlePosition(ResizeView.ResizeHandle.CENTER_LEFT);
                    p2 = view.getHandlePosition(ResizeView.ResizeHandle.CENTER_RIGHT);
                    break;

                case TOP_RIGHT:
                    p1 = view.getHandlePosition(ResizeView.ResizeHandle.BOTTOM_LEFT);
                    p2 = view.getHandlePosition(ResizeView.ResizeHandle.TOP_RIGHT);
                    break;

                // Dragging the left or right edge draws a vertical line between the top and bottom
                // edge midpoints.
                case CENTER_LEFT:
                case CENTER_RIGHT:
                    p1 = view.getHandlePosition(ResizeView.ResizeHandle.TOP_CENTER);
                    p2 = view.getHandlePosition(ResizeView.ResizeHandle.BOTTOM_CENTER);
                    break;

                case BOTTOM_LEFT:
                    p1 = view.getHandlePosition(ResizeView.ResizeHandle.TOP_RIGHT);
                    p2 = view.getHandlePosition(ResizeView.ResizeHandle.BOTTOM_LEFT);
                    break;

                case BOTTOM_RIGHT:
                    p1 = view.getHandlePosition(ResizeView.ResizeHandle.TOP_LEFT);
                    p2 = view.getHandlePosition(ResizeView.ResizeHandle.BOTTOM_RIGHT);
                    break;
            }
            // If the view reports no position for either point, the guide is cleared instead of
            // drawn.
            final Pair<Point, Point> points = (p1 == null || p2 == null) ? null : new Pair<>(p1, p2);
            if (points != null && points.first != null && points.second != null) {
                int x1 = points.first.x;
                int y1 = points.first.y;
                int x2 = points.second.x;
                int y2 = points.second.y;
                switch (getGuideMode(activeHandle)) {
                    case VERTICAL:
                        // VERTICAL mode belongs to the left and right handles, so the line is
                        // lengthened in y at both ends.
                        y1 -= guideSnapDistance;
                        y2 += guideSnapDistance;
                        break;

                    case HORIZONTAL:
                        x1 -= guideSnapDistance;
                        x2 += guideSnapDistance;
                        break;

                    case DIAGONAL_TOP_LEFT:
                    case DIAGONAL_TOP_RIGHT:
                        // Extend the diagonal on both ends along its slope.
                        float offset = guideSnapDistance;
                        // Example: p1 = (0,0), p2 = (100,50) and an extension of 10 give slope
                        // 0.5, so the line becomes (-10,-5) to (110,55).
                        float slope = (float) (y2 - y1) / (float) (x2 - x1);
                        // When the line runs right to left, the offset changes sign so that both
                        // ends still move outward. For example, (100,50) to (0,0) becomes (110,55)
                        // to (-10,-5).
                        if (x1 >= x2) {
                            offset = -offset;
                        }

                        int _x1 = (int) (x1 - offset);
                        int _x2 = (int) (x2 + offset);
                        int _y1 = (int) (y1 + slope * (_x1 - x1));
                        int _y2 = (int) (y1 + slope * (_x2 - x1));
                        x1 = _x1;
                        x2 = _x2;
                        y1 = _y1;
                        y2 = _y2;
                        break;
                }

                final int left = Math.min(0, Math.min(x1, x2));
                final int top = Math.min(0, Math.min(y1, y2));

                guidePath = new Path();
                guidePath.moveTo(x1, y1);
                guidePath.lineTo(x2, y2);
            } else {
                // clearGuide also resets activeHandle, so later calls do nothing until the next
                // snap.
                clearGuide();
            }

            view.invalidate();
        }
    }

    public void draw(Canvas canvas) {
        if (guidePath == null) {
            return;
        }

        canvas.drawPath(guidePath, guidePaint);
    }

    /**
     * Returns true only when a snap changed the offsets held in resizeState, and it then records
     * the handle for the guide. No snap is tried when the size equals lastWidth and lastHeight.
     * When the resize is rotated and no snap is made, target is zeroed before returning false.
     */
    public boolean handleResize(final RectF target, final ResizeView.ResizeHandle handle, final RectF current, final RectF referenceRect, final RectF containingRect, final boolean isResizeRotated, float lastWidth, float lastHeight) {
        // Must run before any width, height or offset is read below, since the state is shared
        // across calls.
        resizeState.update(current, target);

        boolean isModified = false;
        if (resizeState.getWidth() != lastWidth || resizeState.getHeight() != lastHeight) {
            // First check for diagonal snaps, as we want to prioritize diagonals over other modes.
            final RectEdges rectEdges = resizeState;
            switch (getGuideMode(handle)) {

                case DIAGONAL_TOP_LEFT:
                case DIAGONAL_TOP_RIGHT: {
                    final RectF rect = rectEdges.getOffsets();

                    final float zwidth = Math.abs(referenceRect.width());
                    final float zheight = Math.abs(referenceRect.height());
                    // The ratio is always at least 1. For example, 300x90 gives 3.33, so an
                    // unrotated shape that elongated skips the diagonal snap. A zero height gives
                    // an infinite ratio and is also skipped.
                    final float ratio = zwidth > zheight ? zwidth / zheight : zheight / zwidth;

                    if (isResizeRotated || !(ratio >= 3.0f)) {
                        float cornerX, cornerY, oppositeX, oppositeY, handleX, handleY;
                        // Picks the reference corner matching the handle, the reference corner
                        // diagonally opposite to it, and the handle's current position.
                        switch (handle) {
                            case TOP_LEFT:
                                cornerX = referenceRect.left;
                                cornerY = referenceRect.top;
                                handleX = rectEdges.getLeft();
                                handleY = rectEdges.getTop();
                                oppositeX = referenceRect.right;
                                oppositeY = referenceRect.bottom;
                                break;

                            case TOP_RIGHT:
                                cornerX = referenceRect.right;
                                cornerY = referenceRect.top;
                                handleX = rectEdges.getRight();
                                handleY = rectEdges.getTop();
                                oppositeX = referenceRect.left;
                                oppositeY = referenceRect.bottom;
                                break;

                            case BOTTOM_LEFT:
                                cornerX = referenceRect.left;
                                cornerY = referenceRect.bottom;
                                handleX = rectEdges.getLeft();
                                handleY = rectEdges.getBottom();
                                oppositeX = referenceRect.right;
                                oppositeY = referenceRect.top;
                                break;

                            case BOTTOM_RIGHT:
                                cornerX = referenceRect.right;
                                cornerY = referenceRect.bottom;
                                handleX = rectEdges.getRight();
                                handleY = rectEdges.getBottom();
                                oppositeX = referenceRect.left;
                                oppositeY = referenceRect.top;
                                break;

                            default:
                                cornerX = 0;
                                cornerY = 0;
                                handleX = 0;
                                handleY = 0;
                                oppositeX = 0;
                                oppositeY = 0;
                                break;
                        }

                        // Example: reference (0,0)-(100,50) with the TOP_LEFT handle gives corner
                        // (0,0), opposite (100,50), slope 0.5 and yInt 0.
                        final float slope = (oppositeY - cornerY) / (oppositeX - cornerX); // Slope of the reference diagonal.
                        final float yInt = oppositeY - slope * oppositeX; // Y intercept of the reference diagonal.

                        final float deltaY = oppositeY - handleY;
                        final float deltaX = oppositeX - handleX;

                        // Distance of the reference corner from the line through the opposite corner and the handle.
                        final double dist = Math.abs(oppositeX * handleY + (cornerX * deltaY - cornerY * deltaX) - oppositeY * handleX);

                        final double divisor = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
                        final float distance = (float) (dist / divisor);

                        // A rotated resize always snaps. Otherwise the allowance is scaled by
                        // zoom, so an allowance of 10 at zoom 2 needs a distance under 5.
                        final float snapDistance = isResizeRotated ? Float.MAX_VALUE : snapAllowance;
                        if (distance < snapDistance / view.getZoomScale()) {
                            switch (handle) {
                                case TOP_LEFT:
                                case TOP_RIGHT:
                                    // Shifts the top offset so the handle's y lands on the
                                    // diagonal at handleX. In the example, y on the line at x 20
                                    // is 10, so the top moves by 10 - 12 = -2.
                                    rect.top = (slope * handleX + yInt - handleY) + rect.top;
                                    // The snap counts as applied whatever snapToBounds returns.
                                    snapToBounds(handle, rectEdges, containingRect);
                                    isModified = true;
                                    break;

                                case BOTTOM_LEFT:
                                case BOTTOM_RIGHT:
                                    // Same correction as for the top handles, applied to the
                                    // bottom edge.
                                    rect.bottom = (slope * handleX + yInt - handleY) + rect.bottom;
                                    snapToBounds(handle, rectEdges, containingRect);
                                    isModified = true;
                                    break;

                            }
                        }
                    }
                }
            }

            // Non-rotated objects can snap on elongated horizontals/verticals.
            if (!isModified && !isResizeRotated) {
                // Only reached when no diagonal snap happened. Only edge handles map to HORIZONTAL
                // or VERTICAL, so of the cases below only TOP_CENTER, BOTTOM_CENTER, CENTER_LEFT
                // and CENTER_RIGHT can match.
                final RectEdges rectEdges1 = resizeState;
                switch (getGuideMode(handle)) {
                    case HORIZONTAL:
                    case VERTICAL: {
                        final RectF rect = rectEdges1.getOffsets();
                        // Example: width 98 and height 100 give diff 2. With an allowance of 10 at
                        // zoom 1 that is under the threshold, so the shape is squared.
                        final float diff = Math.abs(rectEdges1.getWidth() - rectEdges1.getHeight());
                        if (diff < snapAllowance / view.getZoomScale()) {
                            // The narrower side grows by diff through the left or right edge. In
                            // the example, the left offset drops by 2, giving width 100.
                            if (rectEdges1.getWidth() < rectEdges1.getHeight()) {
                                switch (handle) {
                                    case TOP_LEFT:
                                    case BOTTOM_LEFT:
                                        rect.left -= diff;
                                        // isModified becomes true only when snapToBounds made no
                                        // bounds correction.
                                        isModified = !snapToBounds(handle, rectEdges1, containingRect);
                                        break;

                                    case TOP_RIGHT:
                                    case BOTTOM_RIGHT:
                                        rect.right += diff;
                                        isModified = !snapToBounds(handle, rectEdges1, containingRect);
                                        break;

                                    case CENTER_LEFT:
                                        rect.left -= diff;
                                        isModified = !snapToBounds(handle, rectEdges1, containingRect);
                                        break;

                                    case CENTER_RIGHT:
                                        rect.right += diff;
                                        isModified = !snapToBounds(handle, rectEdges1, containingRect);
                                        break;
                                }
                            } else {
                                switch (handle) {
                                    case TOP_LEFT:
                                    case TOP_CENTER:
                                    case TOP_RIGHT:
                                        rect.top += diff;
                                        isModified = !snapToBounds(handle, rectEdges1, containingRect);
                                        break;

                                    case BOTTOM_LEFT:
                                    case BOTTOM_CENTER:
                                    case BOTTOM_RIGHT:
                                        rect.bottom -= diff;
                                        isModified = !snapToBounds(handle, rectEdges1, containingRect);
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            if (isModified) {
                // Recording the handle lets the next updateGuide build the matching guide line.
                activeHandle = handle;
                return true;
            }

        }

        if (isResizeRotated) {
            // A rotated resize without a snap leaves target empty, which tells the caller that no
            // adjustment was made.
            target.set(0, 0, 0, 0);
        }
        return false;
    }

    /**
     * Clamps the snapped offsets to bounds and returns whether it changed them. Offsets are
     * written as an absolute position minus the matching edge of the base rect. For corner
     * handles, the dragged corner slides along the rectangle's diagonal to where that line meets
     * the bounds' top or bottom line, which keeps the ratio. For edge handles, each side is
     * checked separately.
     */
    private boolean snapToBounds(final ResizeView.ResizeHandle handle, final RectEdges edges, final RectF bounds) {
        final RectF current = edges.getBaseRect();
        final RectF target = edges.getOffsets();
        switch (handle) {
            case TOP_LEFT:
                if (edges.getTop() > bounds.top) {
                    // The corner becomes the intersection of the diagonal through the left-top and
                    // right-bottom corners with the horizontal line y = bounds.top.
                    final PointF top = FrameworkHelpers.lineIntersection(edges.getLeft(), edges.getTop(), edges.getRight(), edges.getBottom(), bounds.left, bounds.top, bounds.right, bounds.top);
                    target.top = top.y - current.top;
                    target.left = top.x - current.left;
                } else {
                    return false;
                }
                break;

            case TOP_RIGHT:
                if (edges.getTop() > bounds.top) {
                    final PointF top = FrameworkHelpers.lineIntersection(edges.getRight(), edges.getTop(), edges.getLeft(), edges.getBottom(), bounds.left, bounds.top, bounds.right, bounds.top);
                    target.top = top.y - current.top;
                    target.right = top.x - current.right;
                } else {
                    return false;
                }
                break;

            case BOTTOM_LEFT:
                if (edges.getBottom() < bounds.bottom) {
                    final PointF top = FrameworkHelpers.lineIntersection(edges.getRight(), edges.getTop(), edges.getLeft(), edges.getBottom(), bounds.left, bounds.bottom, bounds.right, bounds.bottom);
                    target.bottom = top.y - current.bottom;
                    target.left = top.x - current.left;
                } else {
                    return false;
                }
                break;

            case BOTTOM_RIGHT:
                if (edges.getBottom() < bounds.bottom) {
                    final PointF bottom = FrameworkHelpers.lineIntersection(edges.getLeft(), edges.getTop(), edges.getRight(), edges.getBottom(), bounds.left, bounds.bottom, bounds.right, bounds.bottom);
                    target.bottom = bottom.y - current.bottom;
                    target.right = bottom.x - current.right;
                } else {
                    return false;
                }
                break;

            case TOP_CENTER:
            case CENTER_LEFT:
            case CENTER_RIGHT:
            case BOTTOM_CENTER:
                // All four sides are tested, not only the dragged one, and every side past the
                // bounds is set to the bounds value.
                boolean changed = false;
                if (edges.getTop() > bounds.top) {
                    target.top = bounds.top - current.top;
                    changed = true;
                }

                if (edges.getBottom() < bounds.bottom) {
                    target.bottom = bounds.bottom - current.bottom;
                    changed = true;
                }

                if (edges.getLeft() < bounds.left) {
                    target.left = bounds.left - current.left;
                    changed = true;
                }

                if (edges.getRight() > bounds.right) {
                    target.right = bounds.right - current.right;
                    changed = true;
                }

                return changed;

            default:
                return false;
        }
        return true;
    }

    private GuideMode getGuideMode(final ResizeView.ResizeHandle handle) {
        // A null handle maps to NONE, so both the snap switches and the guide switch fall through
        // without acting.
        if (handle == null) {
            return GuideMode.NONE;
        }

        switch (handle) {
            case TOP_LEFT:
            case BOTTOM_RIGHT:
                return GuideMode.DIAGONAL_TOP_LEFT;

            case TOP_RIGHT:
            case BOTTOM_LEFT:
                return GuideMode.DIAGONAL_TOP_RIGHT;

            case TOP_CENTER:
            case BOTTOM_CENTER:
                return GuideMode.HORIZONTAL;

            case CENTER_LEFT:
            case CENTER_RIGHT:
                return GuideMode.VERTICAL;

            default:
                return GuideMode.NONE;
        }
    }
}
