package com.pspdfkit.framework

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import com.pspdfkit.ui.inspector.views.BorderStylePreset

import com.pspdfkit.framework.utilities.CollectionUtils
import com.pspdfkit.framework.utilities.MatrixUtils

import kotlin.math.abs
import kotlin.math.max

/** The [BorderDrawer] for circle and square shapes.  */
open class ShapeBorderDrawer(
    strokeColor: Int, fillColor: Int, borderWidth: Float,
    alpha: Float, borderStylePreset: BorderStylePreset, public val shapeType: ShapeType
) : BorderDrawer(strokeColor, fillColor, borderWidth, alpha, borderStylePreset) {

    // The shape we are drawing.
    private var rectSet = false
    /**
     * Every setter in this class sorts the rect, so left <= right and top <= bottom.
     */
    val rect = RectF()

    // Pre-allocated rects and paths used in draw, we reuse these to prevent GC activity.
    private val path = Path()
    private val strokePath = Path()
    private val scaleMatrix = Matrix()
    private val insetRect = RectF()

    // Start point of the drag, -1 while not set yet.
    private var startX = -1f
    private var startY = -1f

    // Used to make sure that we do not set too large layers and to avoid allocation.
    private val clipBounds = Rect()

    enum class ShapeType {

        SQUARE,
        CIRCLE

    }

    /**
     * Sets the rectangle of the underlying shape. The rectangle is sorted after setting it.
     */
    fun setRect(left: Float, top: Float, right: Float, bottom: Float) {
        rect.set(left, top, right, bottom)
        rect.sort()
        rectSet = true
    }

    fun setRect(newRect: RectF) {
        setRect(newRect.left, newRect.top, newRect.right, newRect.bottom)
    }

    /**
     * Updates the shape while dragging. The first call stores the start point, later calls span
     * the shape from the start point to the given point while keeping a minimum size.
     *
     * @param point the current point of the drag.
     */
    override fun onDrag(point: PointF, matrix: Matrix, inverseMatrixScale: Float) {
        // The first call only records the start point and leaves the rect unchanged.
        if (startX != -1f && startY != -1f) {
            val minimumFingerDragSize = MatrixUtils.scaleByMatrix(32f, matrix) / inverseMatrixScale
            // Minimum size needed by the shape itself.
            val minimumSize: Float
            val scaledHandleSize = MatrixUtils.scaleByMatrix(handleSize, matrix) / inverseMatrixScale
            if (isCloudy) {
                // Cloudy borders need additional room for the clouds.
                val cloudAxisMinimumSize = borderWidth * 4.25f + scaledHandleSize
                // For example, a borderWidth of 2 and a scaled handle size of 10 give 2 * 4.25 +
                // 10 = 18.5 per axis, so the minimum is 37.
                minimumSize = cloudAxisMinimumSize * 2f
            } else {
                val straightAxisMinimumSize = scaledHandleSize
                minimumSize = straightAxisMinimumSize * 2f
            }

            // If the shape is square/circle then the min width and height is the same.
            val minWidthHeight = max(minimumFingerDragSize, minimumSize)

            // We do not want the shape to reach the original start point if we scale down, so
            // restrict it.
            if (abs(point.x - startX) >= minWidthHeight &&
                    abs(point.y - startY) >= minWidthHeight) {
                // This only happens when both axes reach the minimum. Otherwise an earlier rect is
                // kept.
                rect.set(startX, startY, point.x, point.y)
                rect.sort()
                rectSet = true
            } else if (!rectSet) {
                // A rect of minimum size is used only before any rect exists. It grows from the
                // start point toward the drag direction, using a sign of +1 or -1 per axis.
                val xAxisScaleSign = if (point.x >= startX) 1f else -1f
                val yAxisScaleSign = if (point.y >= startY) 1f else -1f
                rect.set(
                    startX, startY, startX + xAxisScaleSign * minWidthHeight,
                    startY + yAxisScaleSign * minWidthHeight
                )
                rect.sort()
                rectSet = true
            }
        } else {
            startX = point.x
            startY = point.y
        }
    }

    /**
     * This function draws the shape into the canvas, scaled by the given scale.
     *
     * @param canvas        the canvas object to draw into.
     * @param dashedPaint   the paint object used for drawing the border.
     * @param solidPaint    the paint object used for drawing the fill, or null for no fill.
     * @param inverseMatrixScale the scale applied to the shape path before drawing.
     */
    override fun draw(
        canvas: Canvas, dashedPaint: Paint, solidPaint: Paint?,
        inverseMatrixScale: Float
    ) {
        // Nothing is drawn for an empty rect, which includes the case where no rect was ever set.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return
        }

        // Create the path from the shape rect.
        path.reset()

        // Make sure the rect stays non-empty after insetting it by half the stroke width.
        insetRect.set(rect)
        // A stroke straddles its path, so insetting by half the stroke width keeps the border
        // inside rect.
        insetRect.inset(strokeWidth / 2f, strokeWidth / 2f)
        if (insetRect.width() <= 0) {
            // Insetting by (width - 1) widens a collapsed rect. For example, a width of 0 becomes
            // 2.
            insetRect.inset(insetRect.width() - 1, 0f)
        }
        if (insetRect.height() <= 0) {
            insetRect.inset(0f, insetRect.height() - 1)
        }
        // Widening a negative width flips the sides, so the rect is sorted again here.
        insetRect.sort()
        when (shapeType) {
            ShapeType.SQUARE -> if (isCloudy) {
                // This uses the same 4.25 * borderWidth margin as onDrag, so the clouds fit within
                // the minimum size.
                insetRect.inset(borderWidth * 4.25f, borderWidth * 4.25f)

                val points = ArrayList<PointF>(4)

                // List of corner points.
                points.add(PointF(insetRect.left, insetRect.top))
                points.add(PointF(insetRect.right, insetRect.top))
                points.add(PointF(insetRect.right, insetRect.bottom))
                points.add(PointF(insetRect.left, insetRect.bottom))

                // Full cloudy path.
                CloudyPathUtils.createCloudPathFromPoints(points, borderWidth, path, true)
            } else {
                PathUtils.createRoundedRectPath(insetRect, 0f, 0f, path)
            }
            ShapeType.CIRCLE -> if (isCloudy) {
                CloudyPathUtils.createCloudPathFromRect(insetRect, borderWidth, path)
            } else {
                // Corner radii of half the width and height turn the rounded rect into an ellipse.
                PathUtils.createRoundedRectPath(
                    insetRect, insetRect.width() / 2f,
                    insetRect.height() / 2f, path
                )
            }
            else -> throw IllegalStateException(
                    StringFormatter.createBuilder("Shape type is not implemented: ").append(shapeType).toString())
        }

        // Translucent shapes are drawn into a layer.
        val saveCount = canvas.save()
        // The layer is bounded by the clip, so translucent shapes do not allocate a canvas-sized
        // layer needlessly.
        if (alpha() < 1f) {
            // Limit the layer to the clip bounds when they are available.
            if (canvas.getClipBounds(clipBounds)) {
                CollectionUtils.saveLayer(canvas,
                        clipBounds.left.toFloat(), clipBounds.top.toFloat(),
                        clipBounds.right.toFloat(), clipBounds.bottom.toFloat(), null)
            } else {
                CollectionUtils.saveLayer(canvas, 0f, 0f, canvas.width.toFloat(),
                        canvas.height.toFloat(), null)
            }
        }
        if (inverseMatrixScale != 1f) {
            scaleMatrix.setScale(inverseMatrixScale, inverseMatrixScale)
            // The scaled copy goes into strokePath, which leaves path in unscaled coordinates.
            CollectionUtils.transformPath(path, strokePath, scaleMatrix)
            if (solidPaint != null) {
                // Draw the fill.
                canvas.drawPath(strokePath, solidPaint)
            }
            // Draw the border.
            drawShapePath(canvas, strokePath, dashedPaint, solidPaint)
        } else {
            if (solidPaint != null) {
                // Draw the fill.
                canvas.drawPath(path, solidPaint)
            }
            // Draw the border.
            drawShapePath(canvas, path, dashedPaint, solidPaint)
        }
        // This also pops the layer, if one was saved above.
        canvas.restoreToCount(saveCount)
    }

    private fun drawShapePath(
        canvas: Canvas, path: Path, dashedPaint: Paint,
        solidPaint: Paint?
    ) {
        // Without a stroke, only the fill drawn by the caller remains.
        if (!hasStroke()) {
            return
        }

        // Remove the areas in case of transparent background where the overlaps are.
        if (solidPaint != null && alpha() < 1f) {
            // Clear the areas along the border path.
            dashedPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            // This uses the same alpha() < 1 check as the layer, so CLEAR only erases within that
            // layer. The mode is reset before the visible stroke is drawn.
            canvas.drawPath(path, dashedPaint)
            // Reset the mode to draw all pixels.
            dashedPaint.xfermode = null
        }
        canvas.drawPath(path, dashedPaint)
    }

}
