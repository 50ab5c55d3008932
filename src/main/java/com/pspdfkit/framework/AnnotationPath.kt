package com.pspdfkit.framework

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.BorderEffect
import com.pspdfkit.annotations.LineEndType
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Draws a smooth curve through every knot by giving each segment cubic control points from a
 * tridiagonal solve. Needs at least two points, otherwise it throws IllegalArgumentException.
 */
internal fun addSplineToPath(path: Path, points: List<PointF>) {
    if (points.size < 2) {
        throw IllegalArgumentException(
                "Error building spline for ink annotation. At least two knot points required."
        )
    }

    val lastSegmentRelativeIndex = points.size - 1

    path.moveTo(points[0].x, points[0].y)

    // Just a line from one to the next point.
    if (lastSegmentRelativeIndex == 1) {
        // Add a dummy point to control 1 and 2 so the interpolation will be linear.
        val newX = (points[0].x * 2f + points[1].x) / 3f
        // Puts the first control point one third of the way along the chord. For (0,0) to (3,0)
        // that is (1,0).
        val newY = (points[0].y * 2f + points[1].y) / 3f
        // Second control point: the start point mirrored at the first control point.
        val newStartX = 2f * newX - points[0].x
        // Mirroring the start at the first control point lands at two thirds of the chord, (2,0)
        // in the example, so the cubic stays on the straight line.
        val newStartY = 2f * newY - points[0].y

        path.cubicTo(newX, newY, newStartX, newStartY, points[1].x, points[1].y)
        return
    }

    // Solve the tridiagonal systems for the x and y coordinates of the first control points.
    val lastPointIndex = points.size - 1
    val controlPointIndex = lastPointIndex - 1
    // Scratch space for the solver. Both solves share it, and the second simply overwrites what
    // the first stored.
    val controlLengths = DoubleArray(lastPointIndex)
    val d = DoubleArray(lastPointIndex)

    d[0] = (points[0].x + 2 * points[1].x).toDouble()
    for (i in 1 until controlPointIndex) {
        d[i] = (4 * points[i].x + 2 * points[i + 1].x).toDouble()
    }
    // The last row is halved here to match the 3.5 diagonal that the solver uses for its final
    // row.
    d[controlPointIndex] = (8 * points[controlPointIndex].x + points[lastPointIndex].x).toDouble() / 2.0

    // px[i] is the first control point of segment i.
    val px = solveSplineCoefficients(d, controlLengths)

    d[0] = (points[0].y + 2 * points[1].y).toDouble()
    for (i in 1 until controlPointIndex) {
        d[i] = (4 * points[i].y + 2 * points[i + 1].y).toDouble()
    }
    d[controlPointIndex] = (8 * points[controlPointIndex].y + points[lastPointIndex].y).toDouble() / 2.0

    val py = solveSplineCoefficients(d, controlLengths)

    // The second control point of each inner segment mirrors the next segment's first control
    // point at the shared knot. This keeps the tangents continuous across knots.
    for (i in 0 until lastSegmentRelativeIndex) {
        val newStartX = px[i].toFloat()
        val newStartY = py[i].toFloat()
        val newEndX: Float
        val newEndY: Float
        if (i < controlPointIndex) {
            newEndX = (2 * points[i + 1].x - px[i + 1]).toFloat()
            newEndY = (2 * points[i + 1].y - py[i + 1]).toFloat()
        } else {
            // The last segment has no following segment to mirror, so its second control point is
            // the midpoint between the end knot and its own first control point.
            newEndX = (points[lastPointIndex].x + px[controlPointIndex]).toFloat() / 2f
            newEndY = (points[lastPointIndex].y + py[controlPointIndex]).toFloat() / 2f
        }
        path.cubicTo(
                newStartX, newStartY,
                newEndX, newEndY,
                points[i + 1].x, points[i + 1].y)
    }
}

/**
 * Thomas algorithm for a tridiagonal matrix with 1 off the diagonal and a diagonal of 2, 4, ...,
 * 4, 3.5. Runs in O(n) time. When controlLengths is null, a fresh scratch array is allocated.
 */
private fun solveSplineCoefficients(rhs: DoubleArray, controlLengths: DoubleArray?): DoubleArray {
    val n = rhs.size
    val x = DoubleArray(n)
    val tmp = controlLengths ?: DoubleArray(n)

    var b = 2.0
    x[0] = rhs[0] / b
    for (i in 1 until n) { // decomposition and forward substitution.
        tmp[i] = 1 / b
        // The diagonal is 4 for inner rows and 3.5 for the final row. Subtracting the eliminated
        // term leaves the pivot.
        b = (if (i < n - 1) 4.0 else 3.5) - tmp[i]
        x[i] = (rhs[i] - x[i - 1]) / b
    }
    for (i in 1 until n) {
        x[n - i - 1] -= tmp[n - i] * x[n - i] // backsubstitution.
    }

    return x
}

fun getLineEndBounds(start: PointF, end: PointF, lineEndType: LineEndType, borderWidth: Float): RectF {
    // Find the rotation of this path segment, it's necessary for adapting the line end graphic.
    val rotation = Math.atan2((start.y - end.y).toDouble(), (end.x - start.x).toDouble())
    // Build the transform matrix.
    val m = Matrix()
    // The atan2 call takes y as start minus end, which flips the screen's y axis. Using PI minus
    // the angle turns the -x pointing line end shape so that it lies along the segment.
    m.setRotate(Math.toDegrees(Math.PI - rotation).toFloat())
    m.postTranslate(start.x, start.y)

    val lineEndBounds = RectF()
    // A zero-length segment yields length 0. Otherwise the size is 1.75 times the width plus 12. A
    // width of 4 gives 19.
    val length = computeSegmentLength(start, end, borderWidth, 1.75f, 12f)

    // Get the end line path and adjust the size according to the thickness of the line.
    val lineEndPath = createLineEndPath(lineEndType, borderWidth, length, null, null)
    // An empty path, such as NONE or an unknown type, leaves the bounds as an empty RectF.
    if (!lineEndPath.isEmpty) {
        // Transform the end line.
        lineEndPath.transform(m)

        // Compute the bounds of the line end.
        lineEndPath.computeBounds(lineEndBounds, true)
        // Grow the bounds by half the diagonal of the stroke width.
        val correction = sqrt(2.0) * borderWidth / 2.0f
        // Insetting by a negative amount grows the rect. This leaves room for the stroke when it
        // is drawn with miter corners.
        lineEndBounds.inset(-correction.toFloat(), -correction.toFloat())
    }

    return lineEndBounds
}

internal fun computeSegmentLength(start: PointF, end: PointF, strokeWidth: Float, multiplier: Float, offset: Float): Float {
    return if (start == end) 0f else strokeWidth * multiplier + offset
}

internal fun createLineEndPath(
        lineEndType: LineEndType,
        borderWidth: Float,
        length: Float,
        target: Path?,
        tempMatrix: Matrix?
): Path {
    // A supplied target is reset and reused, which avoids allocating during drawing.
    val path = target?.also { it.reset() } ?: Path()
    val wh = borderWidth * 0.5f
    val h = length * 0.5f
    when (lineEndType) {
        LineEndType.SQUARE -> {
            // Shapes are built pointing toward -x, with their tip at the origin, and centred on
            // the line's axis.
            val rect = RectF(-length, -h, 0f, -h + length)
            path.moveTo(rect.left, rect.top)
            path.lineTo(rect.right, rect.top)
            path.lineTo(rect.right, rect.bottom)
            path.lineTo(rect.left, rect.bottom)
            path.close()
        }
        LineEndType.CIRCLE -> {
            val rect = RectF(-length, -h, 0f, -h + length)
            path.addRoundRect(rect, rect.width() / 2f, rect.height() / 2f, Path.Direction.CW)
        }
        LineEndType.DIAMOND -> {
            path.moveTo(-length, 0f)
            path.lineTo(-h, -h + length)
            path.lineTo(0f, 0f)
            path.lineTo(-h, -h)
            path.close()
        }
        LineEndType.OPEN_ARROW -> {
            path.moveTo(-length, h)
            // The tip sits half a border width beyond the endpoint, so the stroked point reaches
            // the line's end.
            path.lineTo(wh, 0f)
            path.lineTo(-length, -h)
            path.lineTo(wh, 0f)
            path.close()
        }
        LineEndType.CLOSED_ARROW -> {
            path.moveTo(-length, h)
            path.lineTo(wh, 0f)
            path.lineTo(-length, -h)
            path.close()
        }
        LineEndType.BUTT -> {
            path.moveTo(0f, h)
            path.lineTo(0f, -h)
        }
        LineEndType.REVERSE_OPEN_ARROW -> {
            path.moveTo(length, h)
            path.lineTo(wh, 0f)
            path.lineTo(length, -h)
            path.lineTo(wh, 0f)
            path.close()
        }
        LineEndType.REVERSE_CLOSED_ARROW -> {
            path.moveTo(0f, 0f)
            path.lineTo(length, h)
            path.lineTo(length, -h)
            path.close()
        }
        LineEndType.SLASH -> {
            path.moveTo(0f, -h)
            path.lineTo(0f, h)
            val matrix = tempMatrix ?: Matrix()
            matrix.setRotate(30f)
            // The slash is tilted by 30 degrees and shifted by half the width, pivoting about its
            // centre.
            matrix.postTranslate(wh, 0f)
            path.transform(matrix)
        }
        else -> {}
    }

    // Reverse arrows are drawn on the +x side, so they are shifted back by length to end up behind
    // the endpoint like the other shapes.
    if (lineEndType == LineEndType.REVERSE_OPEN_ARROW ||
            lineEndType == LineEndType.REVERSE_CLOSED_ARROW) {
        val matrix = tempMatrix ?: Matrix()
        // setTranslate replaces any rotation left in a reused tempMatrix by the SLASH branch.
        matrix.setTranslate(-length, 0f)
        path.transform(matrix)
    }

    return path
}

fun Annotation.getEffectiveBorderWidth(): Float {
    val annotationType = type
    var borderWidth = borderWidth
    // Identity comparison is enough here because BorderEffect is an enum.
    val cloudyIntensity = if (borderEffect === BorderEffect.CLOUDY) borderEffectIntensity else 0f
    if (cloudyIntensity > 0) {
        // Cloudy borders include the whitespace on both sides. Width 1 at intensity 2 gives (1 +
        // 8.5) * 2 = 19.
        borderWidth = (borderWidth + 4.25f * cloudyIntensity) * 2
    } else {
        // Annotation types are matched by their position in AnnotationType.
        when (annotationType.ordinal) {
            // Takes the larger of five times the width and sqrt(2) times the width. For
            // non-negative widths that is five times the width.
            20, 21 -> borderWidth = max(borderWidth * sqrt(2.0).toFloat(), borderWidth * 5)
            11 -> borderWidth = (sqrt(2.0) * borderWidth).toFloat()
        }
    }

    return borderWidth
}

fun createCloudPathFromRect(rect: RectF, cloudIntensity: Float, target: Path?): Path {
    val path = target ?: Path()

    // 1 - add cloud whitespace.
    val whitespace = 4.25f * cloudIntensity
    // Render the cloud within the annotation bounds (the given rect is shrunk in place).
    rect.inset(whitespace, whitespace)

    val rx = rect.width() / 2
    val ry = rect.height() / 2
    // 2 - check consistency.
    if (rx == 0f || ry == 0f) {
        path.reset()
        return path
    }

    // 3 - create cloud outline.
    // To calculate the outline of the cloud we need "step", the angle increment. Take the center
    // point of the ellipse and look at the bounds.
    val maxRadius = Math.min(whitespace, Math.min(rx, ry))
    // Holds 361 samples. The last one repeats the angle 0 point, closing the ellipse.
    val ellipsePoints = ArrayList<PointF>(ELLIPSE_POINTS_COUNT + 1)
    // Step is the angle increment between two generated points.
    val step = 2 * Math.PI.toFloat() / ELLIPSE_POINTS_COUNT
    var angle = 0f
    // Center point in annotation coordinates.
    val centerX = rect.left + rx
    val centerY = rect.top + ry
    // Generate points of the ellipse and store them in order.
    for (pointIndex in 0..ELLIPSE_POINTS_COUNT) {
        val x = rx * cos(angle.toDouble()).toFloat() + centerX
        val y = ry * sin(angle.toDouble()).toFloat() + centerY

        ellipsePoints.add(PointF(x, y))
        angle += step
    }

    // Get the ellipse perimeter by adding up the distances between adjacent points.
    var perimeter = 0f
    if (!ellipsePoints.isEmpty()) {
        var prevPoint = ellipsePoints[0]
        var nextPoint: PointF
        var i = 1
        val size = ellipsePoints.size
        // The final iteration measures back to point 0. That pair is the duplicate closing sample,
        // so it adds nothing to the total.
        while (i <= size) {
            if (i == ellipsePoints.size) {
                // Close the loop.
                nextPoint = ellipsePoints[0]
            } else {
                nextPoint = ellipsePoints[i]
            }

            val distance = getDistance(prevPoint, nextPoint)
            perimeter += distance
            prevPoint = nextPoint
            ++i
        }
    }
    // Preferred distance between two arcs.
    val optimalArcLength = maxRadius * 1.75f
    // Find the number of arcs fitting on the ellipse.
    val minArcCount = (perimeter / optimalArcLength).toInt().toFloat()
    // Calculate the actual arc length so the arcs evenly fit on the ellipse.
    val actualArcLength = optimalArcLength + if (minArcCount > 0) perimeter % optimalArcLength / minArcCount else 0f

    // 3.1 - start outline algorithm.
    val finalEllipsePoints = ArrayList<PointF>(ELLIPSE_POINTS_COUNT)
    // Distance overshot on the previous chord, carried into the next one.
    var missedDist = 0f
    // Walk along the ellipse and place points at equal distances.
    var i = 1
    // Index 360 wraps to 0, which closes the walk.
    while (i <= ELLIPSE_POINTS_COUNT) {
        val lastPoint = ellipsePoints[i - 1]
        // Rule: ellipsePoints[360] equals ellipsePoints[0], so using the modulo here is harmless.
        val currentPoint = ellipsePoints[i % ELLIPSE_POINTS_COUNT]
        // Get number of segments we could generate for this chord.
        val segmentCount = getDistance(lastPoint, currentPoint) / actualArcLength
        val segmentVectorX = (currentPoint.x - lastPoint.x) / segmentCount
        val segmentVectorY = (currentPoint.y - lastPoint.y) / segmentCount
        var fixArcX = lastPoint.x + segmentVectorX / actualArcLength * missedDist
        var fixArcY = lastPoint.y + segmentVectorY / actualArcLength * missedDist

        // Generate the needed points.
        while ((segmentVectorX <= 0 && fixArcX >= currentPoint.x || segmentVectorX >= 0 && fixArcX <= currentPoint.x) &&
                (segmentVectorY <= 0 && fixArcY >= currentPoint.y || segmentVectorY >= 0 && fixArcY <= currentPoint.y)) {

            finalEllipsePoints.add(PointF(fixArcX, fixArcY))

            fixArcX += segmentVectorX
            fixArcY += segmentVectorY
        }
        // Carry the overshoot into the next chord.
        missedDist = abs(currentPoint.x - fixArcX) * (actualArcLength / abs(segmentVectorX))

        ++i
    }

    // We now have a list of evenly placed points on the ellipse, these are the mid points of the arcs.
    return appendArcsToPath(finalEllipsePoints, maxRadius, true, true, path)
}

fun createCloudPathFromPoints(
        points: List<PointF>,
        cloudIntensity: Float,
        target: Path?,
        isClosed: Boolean
): Path {
    val path = target ?: Path()
    // Unlike the rect variant, this one always resets the target first.
    path.reset()

    // 1 - add cloud whitespace.
    val whitespace = 4.25f * cloudIntensity
    // Maximum distance between two generated points on a side.
    val outerDistance = 1.75f * whitespace

    // We only close the path if it has enough points.
    // This has the effect, that the path of a polygon with only two points is a line.
    val closePath = isClosed && points.size >= 3
    // Find out, if we need to draw out the outer or the inner edge of the path.
    // Compute the signed area.
    var signedArea = 0f

    if (!points.isEmpty()) {
        var p1: PointF
        var p2 = points[0]

        var i = 1
        run {
            while (i <= points.size) {
                p1 = p2
                p2 = if (i == points.size) points[0] else points[i]

                // Shoelace sum. Its sign gives the winding order, which decides which side the
                // arcs bulge toward.
                signedArea += p1.x * p2.y - p2.x * p1.y
                ++i
            }
        }
    }

    // isClockwise is true, if the signed area is not negative.
    val isClockwise = signedArea >= 0f

    // 2 - create openCloudPoints.
    // Contains the point vector after the cloudification for a non-closed path.
    val openCloudPoints = ArrayList<PointF>()

    // Generate intermediate points.
    var r1: PointF
    var r2: PointF
    // For closed paths, one extra iteration adds the edge from the last point back to the first.
    val arrayLength = if (closePath) points.size + 1 else points.size
    var i = 1
    while (i < arrayLength) {
        if (closePath) {
            r1 = points[i - 1]
            r2 = if (i == points.size) {
                // Close the loop.
                points[0]
            } else {
                points[i]
            }
        } else {
            r1 = points[i - 1]
            r2 = points[i]
        }

        // Skip near-identical points (e.g. existing duplicated points).
        if (abs(r1.x - r2.x) <= 0.01f && abs(r1.y - r2.y) <= 0.01f) {
            ++i
            continue
        }

        val dist = getDistance(r1, r2)
        // At least one arc per edge. An edge of length 20 with an outerDistance of 7 gives 3 arcs.
        val numberOfArcs = (dist / outerDistance).toInt() + 1

        // Jump to position of next point.
        val dx = (r2.x - r1.x) / numberOfArcs
        val dy = (r2.y - r1.y) / numberOfArcs

        var x = r1.x
        var y = r1.y

        // The inclusive range adds r2 as well. That r2 repeats the next edge's start, and
        // appendArcsToPath skips such repeats.
        for (j in 0..numberOfArcs) {
            openCloudPoints.add(PointF(x, y))
            x += dx
            y += dy
        }
        ++i
    }
    return appendArcsToPath(openCloudPoints, whitespace, isClockwise, closePath, path)
}


/**
 * Draws one arc around each distinct point, clipped where it meets its neighbours' arcs. Fewer
 * than two points leave the path untouched.
 */
private fun appendArcsToPath(
        sourcePoints: List<PointF>,
        radius: Float,
        isClockwise: Boolean,
        isClosed: Boolean,
        path: Path
): Path {

    // 1 - prepare variables.
    val pointCount = sourcePoints.size
    if (pointCount < 2) {
        return path
    }
    // The point before the current one, starting with the last point.
    var middlePoint = sourcePoints[pointCount - 1]
    var startPoint: PointF
    var endPoint: PointF

    // 2 - create border effect.
    // We need to step through every bow of the effect.
    var j = 0
    while (j < pointCount) {
        startPoint = sourcePoints[j]

        // Skip points that repeat the previous point.
        if (abs(startPoint.x - middlePoint.x) <= 0.01f && abs(startPoint.y - middlePoint.y) <= 0.01f) {
            ++j
            continue
        }

        var arcIndex = j
        endPoint = sourcePoints[(arcIndex + 1) % pointCount]
        // Skip all following points that coincide with the start point.
        while (abs(startPoint.x - endPoint.x) <= 0.01f && abs(startPoint.y - endPoint.y) <= 0.01f) {
            ++arcIndex
            // All points coincide, we are at the end.
            if (j == arcIndex % pointCount) {
                return path
            } else { // Go to next point.
                endPoint = sourcePoints[(arcIndex + 1) % pointCount]
            }
        }

        // Open paths get no arcs on their first and last point.
        if (isClosed ||
                !(abs(startPoint.x - sourcePoints.first().x) <= 0.01f && abs(startPoint.y - sourcePoints.first().y) <= 0.01f) &&
                !(abs(startPoint.x - sourcePoints.last().x) <= 0.01f && abs(startPoint.y - sourcePoints.last().y) <= 0.01f)) {

            // Get the angles where the arc meets the arcs of its neighbours.
            var middleAngle = computeArcAngle(startPoint, middlePoint, radius, isClockwise)
            var startAngle = computeArcAngle(startPoint, endPoint, radius, !isClockwise)
            // Isolated points are joined by a straight line instead of an arc.
            if (middleAngle.isNaN() && startAngle.isNaN()) {
                // The arcs of the neighbouring points do not meet.
                j = arcIndex + 1
                path.lineTo(endPoint.x, endPoint.y)
                continue
            }

            // If only one angle is missing, put it opposite of the other one.
            if (middleAngle.isNaN()) {
                middleAngle = startAngle + Math.PI.toFloat()
            } else if (startAngle.isNaN()) {
                startAngle = middleAngle + Math.PI.toFloat()
            }

            // 2.1 - create border outline.
            val startOfArc = if (isClockwise) middleAngle else startAngle
            // Sweep runs from one intersection to the other, wrapping by 2*PI so that it stays
            // positive.
            val dY = if (isClockwise) {
                if (middleAngle - startAngle > 0) {
                    2 * Math.PI.toFloat() - middleAngle + startAngle
                } else {
                    startAngle - middleAngle
                }
            } else {
                if (middleAngle - startAngle > 0) {
                    middleAngle - startAngle
                } else {
                    2 * Math.PI.toFloat() - startAngle + middleAngle
                }
            }

            // Add 0.3 radians so neighbouring arcs overlap.
            val effectDY = dY + 0.3f

            // Counter-clockwise arcs are built from explicit Bezier segments, added in reverse so
            // the outline continues without a jump.
            if (!isClockwise) {
                addArcBezier(path, startPoint, radius, startOfArc, effectDY, isClockwise)
            } else {
                val arcRect = RectF(
                        startPoint.x - radius, startPoint.y - radius,
                        startPoint.x + radius, startPoint.y + radius
                )

                val degStartOfArc = Math.toDegrees(startOfArc.toDouble()).toFloat()
                val degDY = Math.toDegrees(effectDY.toDouble()).toFloat()
                path.arcTo(arcRect, degStartOfArc, degDY)
            }
        }

        j = arcIndex + 1
        middlePoint = startPoint
    }

    // Close cloudy poly annotations so fill and path-area share the same outline.
    if (isClosed && pointCount >= 3) {
        path.close()
    }

    return path
}

private fun getArcSegmentCount(sweepAngle: Float): Int {
    // One segment per quarter turn.
    if (abs(sweepAngle) <= HALF_PI) return 1
    // The sweep is truncated. For example, a sweep of 2.5 quarter turns gives 2 segments.
    return (abs(sweepAngle) / HALF_PI).toInt()
}

/**
 * Adds cubic Bezier curves approximating an arc with a given center, radius, start angle and sweep angle (in radians) to the given path.
 * Each curve spans at most a quarter of a circle.
 * The first curve is started with moveTo() on an empty path and with lineTo() otherwise.
 */
fun addArcBezier(path: Path, center: PointF, radius: Float, startAngle: Float, sweepAngle: Float, clockwise: Boolean) {
    // 1 - prepare variables.
    val stepAngle = if (abs(sweepAngle) <= HALF_PI) sweepAngle else sweepAngle / getArcSegmentCount(sweepAngle)
    // Names the segment direction. A negative sweep flips the tangent sign used for the control
    // points.
    val outwords = stepAngle > 0
    val stepHalfAngle = stepAngle / 2

    // 2 - calculate the control length.
    // len = 4/3 (1 - cos(θ/2)) / sin(θ/2)
    var controlLen = ((1.0 - cos(stepHalfAngle.toDouble())) * (4 / 3f) / sin(stepHalfAngle.toDouble())).toFloat()
    // Direction is handled through outwords, so only the magnitude is kept here.
    controlLen = abs(controlLen)

    // 3 - do the actual approximation segment by segment.
    val range: IntProgression = if (clockwise) {
        0 until getArcSegmentCount(sweepAngle)
    } else {
        val last = getArcSegmentCount(sweepAngle) - 1
        last downTo 0
    }
    var close = true
    for (i in range) {
        val startBez = startAngle + i * stepAngle
        val endBez = startAngle + (i + 1) * stepAngle

        val cosStart = cos(startBez)
        val cosEnd = cos(endBez)
        val sinStart = sin(startBez)
        val sinEnd = sin(endBez)

        val startX = center.x + radius * cosStart
        val startY = center.y + radius * sinStart

        // Control1 based on start's orthogonal (tangent at start) * controlLen * radius.
        val control1X = center.x + radius * (if (outwords) (cosStart - controlLen * sinStart) else (cosStart + controlLen * sinStart))
        val control1Y = center.y + radius * (if (outwords) (sinStart + controlLen * cosStart) else (sinStart - controlLen * cosStart))
        // Control2 based on end's orthogonal (tangent at end) reverted * controlLen * radius.
        val control2X = center.x + radius * (if (outwords) (cosEnd + controlLen * sinEnd) else (cosEnd - controlLen * sinEnd))
        val control2Y = center.y + radius * (if (outwords) (sinEnd - controlLen * cosEnd) else (sinEnd + controlLen * cosEnd))

        val endX = center.x + radius * cosEnd
        val endY = center.y + radius * sinEnd

        // 4 - build actual path
        if (clockwise) { // Connect to the start of the first segment.
            // Only the first segment connects, with moveTo on an empty path so no stray line runs
            // from the origin.
            if (close) {
                if (path.isEmpty) {
                    path.moveTo(startX, startY)
                } else {
                    path.lineTo(startX, startY)
                }
                close = false
            }
            path.cubicTo(control1X, control1Y, control2X, control2Y, endX, endY)
        } else { // Segments are added backwards, connect to the end of the last segment.
            if (close) {
                if (path.isEmpty) {
                    path.moveTo(endX, endY)
                } else {
                    path.lineTo(endX, endY)
                }
                close = false
            }
            path.cubicTo(control2X, control2Y, control1X, control1Y, startX, startY)
        }
    }
}

/**
 * Computes the angle, seen from point1, of an intersection of the circles with the given radius
 * around point1 and point2. Depending on [isClockwise] the intersection after or before the
 * direction to point2 is taken. If the circles do not intersect, the angle is NaN.
 */
private fun computeArcAngle(point1: PointF, point2: PointF, radius: Float, isClockwise: Boolean): Float {
    val dx = point1.x - point2.x
    val dy = point1.y - point2.y
    // Distance between the two centres.
    val dn = sqrt((dx * dx + dy * dy).toDouble())

    // Half the angle between the two intersection points.
    val anglePoints = acos(dn * 0.5f / radius)
    // Direction from point1 to point2, -PI -> PI.
    var midAngle = atan2((point2.y - point1.y).toDouble(), (point2.x - point1.x).toDouble())
    if (midAngle < 0) {
        // Normalize to [0, 2PI]
        midAngle += 2 * Math.PI.toFloat()
    }

    return (if (isClockwise) midAngle + anglePoints else midAngle - anglePoints).toFloat()
}

/**
 * Returns the distance between the two given points.
 */
private fun getDistance(startPoint: PointF, endPoint: PointF): Float {
    // Square root intended, not squared.
    return sqrt(FrameworkHelpers.squaredDistance(startPoint.x, startPoint.y, endPoint.x, endPoint.y).toDouble()).toFloat()
}

/**
 * Number of points used to sample the ellipse.
 */
private const val ELLIPSE_POINTS_COUNT = 360

private const val HALF_PI = 1.5707964f
