/*
 * Collects stateless top-level helpers for the framework package: float comparison and clamping,
 * rectangle, polygon and rotation geometry, fragment add and remove transactions, Rx disposal,
 * log-message building, theme-aware color lookup, document-source construction, certificate and
 * URL conversion, and small serializers over a builder object. The functions keep no state of
 * their own and work only on their arguments. Some of them write into what they are given:
 * swapByteOrderPairs changes the caller's array, and createRoundedRectPath appends to a passed
 * path. The fragment helpers assert the main thread before building a transaction. The tag-based
 * removeFragment looks the fragment up and then delegates to the instance-based overload.
 */
package com.pspdfkit.framework

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.StrictMode
import android.util.Log
import android.util.TypedValue

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.exceptions.MissingDependencyException
import com.pspdfkit.framework.jni.NativeX509Certificate
import com.pspdfkit.framework.jni.NativeX509ParseOptions
import com.pspdfkit.framework.utilities.ThreadUtils
import com.pspdfkit.framework.utilities.getOrNull
import com.pspdfkit.framework.utilities.getTitleFromUri
import com.pspdfkit.utils.Size

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action

import java.io.Closeable
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate
import java.util.EnumSet
import java.util.Locale

import okhttp3.HttpUrl

import org.json.JSONArray

/**
 * Uses a fixed absolute tolerance instead of exact equality, so values that differ only by float
 * rounding compare equal; the tolerance does not scale with magnitude.
 */
fun floatsEqual(a: Float, b: Float): Boolean = Math.abs(a - b) < 0.00000001f

/**
 * Returns the squared Euclidean distance without a square root, which is enough when distances are
 * only compared; (0,0) and (3,4) give 25.
 */
fun squaredDistance(x0: Float, y0: Float, x1: Float, y1: Float): Float {
    val dx = x1 - x0
    val dy = y1 - y0
    return dx * dx + dy * dy
}

/**
 * Returns the distance from the point to the rect's nearest edge, whether the point is inside or
 * outside; near a corner it is the straight distance to that corner. With rect (0,0,10,10), point
 * (13,14) has edge offsets 3 and 4 and gives 5, while point (5,12) lies horizontally within the
 * rect and gives 2.
 */
fun distanceToRect(point: PointF, rect: RectF): Float {
    val distanceToNearestVerticalEdge = Math.min(Math.abs(point.x - rect.left), Math.abs(point.x - rect.right))
    val distanceToNearestHorizontalEdge = Math.min(Math.abs(point.y - rect.top), Math.abs(point.y - rect.bottom))

    return when {
        rect.contains(point.x, point.y) -> Math.min(distanceToNearestVerticalEdge, distanceToNearestHorizontalEdge)
        point.x > rect.right || point.x < rect.left -> {
            // The comparisons are strict, so a point level with the top or bottom goes to the
            // corner formula, where one offset is 0 and the result equals the other offset.
            if (point.y > rect.top && point.y < rect.bottom) {
                distanceToNearestVerticalEdge
            } else {
                Math.sqrt((distanceToNearestVerticalEdge * distanceToNearestVerticalEdge + distanceToNearestHorizontalEdge * distanceToNearestHorizontalEdge).toDouble()).toFloat()
            }
        }
        else -> distanceToNearestHorizontalEdge
    }
}

/**
 * The max is applied last, so if min exceeds max the result is min.
 */
fun clampFloat(value: Float, min: Float, max: Float): Float {
    return Math.max(min, Math.min(value, max))
}

fun clampInt(value: Int, min: Int, max: Int): Int {
    return Math.max(min, Math.min(value, max))
}

/**
 * With no arguments the result is Float.MAX_VALUE, the loop's starting value; NaN arguments never
 * replace the result because comparisons with NaN are false.
 */
fun minValue(vararg values: Float): Float {
    var result = Float.MAX_VALUE
    for (value in values) {
        if (value < result) {
            result = value
        }
    }
    return result
}

/**
 * Mirrors minValue: with no arguments the result is -Float.MAX_VALUE, the most negative finite
 * float.
 */
fun maxValue(vararg values: Float): Float {
    var result = -Float.MAX_VALUE
    for (value in values) {
        if (value > result) {
            result = value
        }
    }
    return result
}

/**
 * Adds the given fragment to the fragment manager using the given tag, unless it is already added.
 *
 * @param fragmentManager The fragment manager to add the fragment to.
 * @param fragment The fragment to insert if it hasn't already been.
 * @param fragmentTag The tag to use for the inserted fragment.
 * @param commitNow If true, then the fragment insertion will be committed synchronously instead of
 *                  asynchronously.
 * @return True, if the fragment has been added and false, if it was already added before.
 */
fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, fragmentTag: String, commitNow: Boolean): Boolean {
    ThreadUtils.assertMainThread("""addFragment() may only be called from the main thread.""")
    // Returning early means a fragment that is already added is never put into a second
    // transaction.
    if (fragment.isAdded) {
        return false
    }
    val transaction = fragmentManager.beginTransaction().add(fragment, fragmentTag)
    // commitNow runs the transaction before returning; commit only schedules it on the main
    // thread.
    if (commitNow) {
        transaction.commitNow()
    } else {
        transaction.commit()
    }
    return true
}

/**
 * Returns true every time, even when the fragment was not attached to this manager; the commit
 * mode works as in addFragment.
 */
fun removeFragment(fragmentManager: FragmentManager, fragment: Fragment, commitNow: Boolean): Boolean {
    ThreadUtils.assertMainThread("""removeFragment() may only be called from the main thread.""")
    val transaction = fragmentManager.beginTransaction().remove(fragment)
    if (commitNow) {
        transaction.commitNow()
    } else {
        transaction.commit()
    }
    return true
}

fun removeFragment(fragmentManager: FragmentManager, fragmentTag: String, commitNow: Boolean): Boolean {
    ThreadUtils.assertMainThread("""removeFragment() may only be called from the main thread.""")
    // Returns false only when no fragment carries the tag; otherwise the removal is delegated to
    // the instance overload.
    val fragment = fragmentManager.findFragmentByTag(fragmentTag)
    if (fragment != null) {
        removeFragment(fragmentManager, fragment, commitNow)
        return true
    }
    return false
}

/**
 * Creates a new [RectF] that encompasses all given rects.
 */
fun unionRects(rects: List<RectF>): RectF {
    if (rects.isEmpty()) {
        throw IllegalArgumentException("""List of rects may not be empty.""")
    }
    // The first rect seeds the union without the validity check, and copying it leaves the
    // caller's rect unchanged.
    val unionRect = RectF(rects[0])
    for (i in 1 until rects.size) {
        val rect = rects[i]
        // Only rects with left < right and bottom < top are merged; an invalid union is replaced.
        if (rect.left < rect.right && rect.bottom < rect.top) {
            if (unionRect.left < unionRect.right && unionRect.bottom < unionRect.top) {
                // Grows the union to the smaller left, larger top, larger right and smaller
                // bottom, which matches the bottom < top orientation. Union (0,10,10,0) merged
                // with (5,20,15,5), given as left, top, right, bottom, becomes (0,20,15,0).
                if (unionRect.left > rect.left) {
                    unionRect.left = rect.left
                }
                if (unionRect.top < rect.top) {
                    unionRect.top = rect.top
                }
                if (unionRect.right < rect.right) {
                    unionRect.right = rect.right
                }
                if (unionRect.bottom > rect.bottom) {
                    unionRect.bottom = rect.bottom
                }
            } else {
                unionRect.left = rect.left
                unionRect.top = rect.top
                unionRect.right = rect.right
                unionRect.bottom = rect.bottom
            }
        }
    }
    return unionRect
}

/**
 * Builds a rect path with rounded corners into the given path, or into a new one if none is given.
 */
fun createRoundedRectPath(rect: RectF, radiusX: Float, radiusY: Float, path: Path?): Path {
    val left = rect.left
    val top = rect.top
    val right = rect.right
    val bottom = rect.bottom
    // Each radius is clamped to half the width or height so that opposite corner arcs never
    // overlap, and negative radii become 0. A 10×6 rect with both radii 8 gets radiusX 5 and
    // radiusY 3.
    val clampedRadiusX = clampFloat(radiusX, 0.0f, (right - left) / 2.0f)
    val clampedRadiusY = clampFloat(radiusY, 0.0f, (bottom - top) / 2.0f)
    val result = path ?: Path()
    if (clampedRadiusX == 0.0f && clampedRadiusY == 0.0f) {
        // With no rounding, the path runs up the left edge, across the top and down the right
        // edge, then closes along the bottom.
        result.moveTo(left, bottom)
        result.lineTo(left, top)
        result.lineTo(right, top)
        result.lineTo(right, bottom)
        result.close()
        return result
    }
    // Offset of the Bézier control points from the corner for approximating quarter ellipses.
    val controlFactor = 1 - 0.5522847f
    // Each control point lies controlOffset from its corner, that is radius × 0.5522847 from the
    // arc's endpoint; a radius of 10 puts it about 4.48 from the corner.
    val controlOffsetX = clampedRadiusX * controlFactor
    val controlOffsetY = clampedRadiusY * controlFactor
    val leftArcX = left + clampedRadiusX
    // Starts on the bottom edge where the first corner arc begins, then draws each corner arc
    // followed by the straight edge to the next arc, in the same order as the square-cornered
    // branch.
    result.moveTo(leftArcX, bottom)
    val leftControlX = left + controlOffsetX
    val bottomControlY = bottom - controlOffsetY
    val topArcY = top + clampedRadiusY
    result.cubicTo(leftControlX, bottom, left, bottomControlY, left, bottom - clampedRadiusY)
    result.lineTo(left, topArcY)
    val topControlY = controlOffsetY + top
    result.cubicTo(left, topControlY, leftControlX, top, leftArcX, top)
    val rightArcX = right - clampedRadiusX
    result.lineTo(rightArcX, top)
    val rightControlX = right - controlOffsetX
    result.cubicTo(rightControlX, top, right, topControlY, right, topArcY)
    result.lineTo(right, bottom - clampedRadiusY)
    result.cubicTo(right, bottomControlY, rightControlX, bottom, rightArcX, bottom)
    result.lineTo(leftArcX, bottom)
    result.close()
    return result
}

/**
 * Matches when the remainder by 2 is 1 for parity true or 0 for parity false, and zero always
 * matches. Negative odd values have remainder -1, so they match neither parity. Value 3 with
 * parity true gives true, or false when inverted.
 */
fun matchesParity(value: Int, parity: Boolean, invert: Boolean): Boolean {
    val matches = when {
        value % 2 == (if (parity) 1 else 0) -> true
        value == 0 -> true
        else -> false
    }

    return if (invert) !matches else matches
}

fun isInRange(value: Float, min: Float, max: Float, inclusive: Boolean): Boolean {
    // The inclusive form uses a closed range, so the endpoints count; otherwise both bounds are
    // strict, and isInRange(5, 5, 10, false) is false.
    return if (inclusive) value in min..max else value > min && value < max
}

/**
 * Passes ltrLayout as the parity with no inversion, so status 0 always qualifies.
 */
fun isFirstOrLastPage(status: Int, ltrLayout: Boolean): Boolean = matchesParity(status, ltrLayout, false)

fun isBoundaryPage(status: Int, ltrLayout: Boolean, pageCount: Int): Boolean {
  // True for status 0 in an ltr layout, for status 0 of a single-page document, or for the last
  // index when it is odd in ltr and even otherwise. With pageCount 5 and ltrLayout false, status 4
  // is even and counts; with ltrLayout true it does not, but status 0 does.
  return (status == 0 && ltrLayout) || (status == 0 && pageCount == 1) || (status == pageCount - 1 && status % 2 == if (ltrLayout) 1 else 0)
}

fun getRotatedBoundsSize(size: Size, rotation: Float): Size {
    val rotationRadian = Math.toRadians(rotation.toDouble())
    val cos = Math.cos(rotationRadian)
    val sin = Math.sin(rotationRadian)
    val width = size.width
    val height = size.height
    // Calculate the rotated bounds size.
    val boundsWidth = (Math.abs(width * cos) + Math.abs(height * sin)).toFloat()
    val boundsHeight = (Math.abs(width * sin) + Math.abs(height * cos)).toFloat()
    return Size(boundsWidth, boundsHeight)
}

/**
 * Returns the four corner points of bounds with the given size, rotated by the given angle.
 *
 * @param size The non-rotated bounds size.
 * @param rotation The rotation to consider in degrees.
 * @return The four corner points, relative to the bounds center.
 */
fun getRotatedCornerPoints(size: Size, rotation: Float): List<PointF> {
    val rotationRadian = Math.toRadians(rotation.toDouble())
    // radius is half the diagonal and angle is the diagonal's angle from the x axis; each corner
    // sits on that circle at the rotation plus or minus that angle.
    val radius = Math.sqrt(Math.pow(size.width / 2.0, 2.0) + Math.pow(size.height / 2.0, 2.0))
    val angle = Math.atan2(size.height / 2.0, size.width / 2.0)
    val angle0 = rotationRadian - Math.PI + angle
    val x0 = (radius * Math.cos(angle0)).toFloat()
    val y0 = (radius * Math.sin(angle0)).toFloat()
    val angle1 = rotationRadian - angle
    val x1 = (radius * Math.cos(angle1)).toFloat()
    val y1 = (radius * Math.sin(angle1)).toFloat()
    val pointsList = ArrayList<PointF>()
    pointsList.add(PointF(x0, y0))
    pointsList.add(PointF(x1, y1))
    // The last two points mirror the first two through the center, which keeps the corners in
    // cyclic order. A 4×2 size at rotation 0 gives (-2,-1), (2,-1), (2,1), (-2,1).
    pointsList.add(PointF(-x0, -y0))
    pointsList.add(PointF(-x1, -y1))
    return pointsList
}

fun lineIntersection(a1x: Float, a1y: Float, a2x: Float, a2y: Float, b1x: Float, b1y: Float, b2x: Float, b2y: Float): PointF {
    val intersection = PointF()
    // Intersects the infinite lines through a1–a2 and b1–b2 with the determinant formula, not the
    // segments, so the point may lie outside both. (0,0)–(2,2) and (0,2)–(2,0) give div -8 and the
    // point (1,1). Parallel lines make div zero, and the float division then gives infinite or NaN
    // coordinates.
    val div = (a1x - a2x) * (b1y - b2y) - (a1y - a2y) * (b1x - b2x)
    intersection.x = ((a1x * a2y - a1y * a2x) * (b1x - b2x) - (a1x - a2x) * (b1x * b2y - b1y * b2x)) / div
    intersection.y = ((a1x * a2y - a1y * a2x) * (b1y - b2y) - (a1y - a2y) * (b1x * b2y - b1y * b2x)) / div
    return intersection
}

fun isPointInPolygon(point: PointF, pol: List<PointF>): Boolean {
    // Reads pol[0] first, so the polygon needs at least one vertex; the vertices are taken in
    // order as its outline.
    var minX = pol[0].x.toDouble()
    var maxX = pol[0].x.toDouble()
    var minY = pol[0].y.toDouble()
    var maxY = pol[0].y.toDouble()
    for (i in 1 until pol.size) {
        val q = pol[i]
        minX = Math.min(q.x.toDouble(), minX)
        maxX = Math.max(q.x.toDouble(), maxX)
        minY = Math.min(q.y.toDouble(), minY)
        maxY = Math.max(q.y.toDouble(), maxY)
    }
    // The bounding-box check rejects points that are clearly outside before the edge loop runs.
    if (point.x < minX || point.x > maxX || point.y < minY || point.y > maxY) {
        return false
    }
    var i = 0
    var j = pol.size - 1
    var c = false
    // j trails i, so each pass tests the edge from pol[j] to pol[i], starting with the closing
    // edge from the last vertex to the first.
    while (i < pol.size) {
        val jPoint = pol[j]
        val iPoint = pol[i]
        // Only edges that straddle the point's y are tested, which also means jPoint.y differs
        // from iPoint.y and the division below is never by zero.
        if (iPoint.y > point.y != jPoint.y > point.y) {
            val jX = jPoint.x
            val iX = iPoint.x
            val t = (point.y - iPoint.y)
            val v = t * (jX - iX)
            val p1 = v / (jPoint.y - iPoint.y)
            // p2 is the x where the edge crosses the point's horizontal line, and each crossing
            // right of the point toggles c, so an odd count means inside. For the square
            // (0,0),(10,0),(10,10),(0,10) and point (5,5), only the edge at x=10 toggles, giving
            // true.
            val p2 = p1 + iX
            if (point.x < p2) {
                c = !c
            }
        }
        j = i++
    }
    return c
}

/**
 * Returns null every time, so callers can dispose a field and clear it in one assignment.
 */
fun Disposable?.disposeIfActive(): Disposable? = disposeWithOptionalAction()

fun Disposable?.disposeWithOptionalAction(action: Action? = null): Disposable? {
    // The action runs only when a live disposable was actually disposed; a null or already
    // disposed receiver skips both steps.
    if (this != null && !isDisposed) {
        dispose()
        action?.run()
    }
    return null
}

/**
 * Formats with the device's default locale, so digits and separators follow that locale.
 */
fun String.formatLocalized(vararg formatAgs: Any?): String = String.format(Locale.getDefault(), this, *formatAgs)

fun Throwable?.buildLogMessage(message: String?, messageArgs: Array<Any?>): String? {
    // Formatting runs only when arguments are given, so a message containing a literal % stays
    // untouched without them. A present throwable's stack trace is appended on a new line. Without
    // a message, the result is the stack trace string alone.
    return if (message != null) {
        var outputMessage = message
        if (messageArgs.size > 0) {
            outputMessage = outputMessage.formatLocalized(*messageArgs)
        }

        if (this != null) {
            outputMessage + "\n" + Log.getStackTraceString(this)
        } else {
            outputMessage
        }
    } else {
        Log.getStackTraceString(this)
    }
}

fun TypedArray.isColorType(index: Int): Boolean {
    val value = TypedValue()
    if (getValue(index, value)) {
        // Accepts null values, every type in the TYPE_FIRST_INT..TYPE_LAST_INT range and strings;
        // any other type, or an index that has no value, gives false.
        if (value.type == TypedValue.TYPE_NULL ||
            (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) ||
            value.type == TypedValue.TYPE_STRING) {
            return true
        }
    }
    return false
}

fun TypedArray.getColor(context: Context, index: Int, defaultValueId: Int): Int {
    // Falls back to the color resource defaultValueId when the attribute is absent or fails
    // isColorType.
    return if (hasValue(index) && isColorType(index)) {
        getColor(index, 0)
    } else {
        ContextCompat.getColor(context, defaultValueId)
    }
}

fun TypedArray.getColor(context: Context, index: Int, defaultThemeColorResId: Int, defaultValueId: Int): Int {
    // Checks sources in this order: the attribute, then the theme attribute defaultThemeColorResId
    // resolved with references followed, then the color resource defaultValueId.
    return if (hasValue(index) && isColorType(index)) {
        getColor(index, 0)
    } else {
        val val0 = TypedValue()
        if (context.theme.resolveAttribute(defaultThemeColorResId, val0, true)) {
            // The resolved data is returned directly as the color value.
            val0.data
        } else {
            ContextCompat.getColor(context, defaultValueId)
        }
    }
}

fun createDocumentSources(uris: List<Uri>, passwords: List<String>?, userPins: List<String>?): List<DocumentSource> {
    val documentSourceList = ArrayList<DocumentSource>(uris.size)
    // Makes one source per URI, taking the password and PIN at the same index through getOrNull,
    // which is called even when those lists are null.
    uris.indices.forEach {
        val documentSource = DocumentSource(uris[it], getOrNull(passwords, it), getOrNull(userPins, it))
        documentSourceList.add(documentSource)
    }
    return documentSourceList
}

fun createDocumentSourcesFromProviders(sources: List<DataProvider>,
                                       passwords: List<String>?,
                                       userPins: List<String>?): List<DocumentSource> {
    val documentSourceList = ArrayList<DocumentSource>(sources.size)
    // Same pairing by index as createDocumentSources, for data providers.
    sources.indices.forEach {
        val documentSource = DocumentSource(sources[it], getOrNull(passwords, it), getOrNull(userPins, it))
        documentSourceList.add(documentSource)
    }
    return documentSourceList
}

fun DocumentSource.getTitle(): String? {
    // A file URI takes precedence over a data provider; with neither, the title is null.
    return when {
        fileUri != null -> fileUri.getTitleFromUri()
        dataProvider != null -> dataProvider.title
        else -> null
    }
}

fun copyRects(rects: List<RectF>): List<RectF> {
    val copy = ArrayList<RectF>(rects.size)
    // Copies each rect, so changing the result never affects the input list.
    rects.forEach {
        copy.add(RectF(it))
    }
    return copy
}

@Throws(MissingDependencyException::class)
fun checkDependency(featureName: String, dependencyName: String, requiredTypeName: String) {
    try {
        // Probes the class path by loading requiredTypeName; a ClassNotFoundException is rethrown
        // as MissingDependencyException naming the feature and dependency, with the original
        // exception kept as its cause.
        Class.forName(requiredTypeName)
    } catch (e: ClassNotFoundException) {
        throw MissingDependencyException(String.format("Missing %s dependency, make sure you have added '%s' " +
                "to the dependencies in your build.gradle file. You can find the current list of dependencies, and " +
                "also a tutorial on automated dependency integration in our online guides: https://docs.example/guides/android/current/getting-started/integrating/",
            featureName, dependencyName), e)
    }
}

/**
 * Closes the given closeable, ignoring any failure.
 */
fun closeQuietly(closeable: Closeable?) {
    if (closeable != null) {
        // Catches Throwable, so Errors thrown by close are swallowed as well; a null closeable is
        // ignored.
        try {
            closeable.close()
        } catch (e: Throwable) {
        }
    }
}

fun swapByteOrderPairs(byteArray: ByteArray) {
    // Swaps each adjacent byte pair in place; the size - 1 bound leaves a trailing odd byte
    // untouched, so [1,2,3,4,5] becomes [2,1,4,3,5].
    for (i in 0 until (byteArray.size - 1) step 2) {
        val first = byteArray[i]
        byteArray[i] = byteArray[i + 1]
        byteArray[i + 1] = first
    }
}

fun <T> runWithDiskReadsAllowed(action: () -> T): T {
    // allowThreadDiskReads returns the previous thread policy, which is set back once action
    // returns, so the relaxation covers only this call.
    val originalPolicy = StrictMode.allowThreadDiskReads()
    val result = action()
    StrictMode.setThreadPolicy(originalPolicy)
    return result
}

@Throws(CertificateEncodingException::class)
fun X509Certificate.toNativeCertificate(allowCAs: Boolean): NativeX509Certificate {
    // allowCAs chooses between the ALLOWCACERTIFICATES option and an empty set; encoded supplies
    // the DER bytes, and a null result from the native parse becomes a
    // CertificateEncodingException.
    val options = if (allowCAs) EnumSet.of<NativeX509ParseOptions>(NativeX509ParseOptions.ALLOWCACERTIFICATES) else EnumSet.noneOf<NativeX509ParseOptions>(NativeX509ParseOptions::class.java)
    return NativeX509Certificate.createFromRawCertificate(encoded, options) ?: throw CertificateEncodingException("Couldn't convert certificate!")
}

/**
 * Normalizes a server URL by returning only the scheme, host, and port without any additional trailing paths.
 */
fun String.normalizeServerUrl(): String {
  // HttpUrl.parse returns null for anything that is not an http or https URL, and that case
  // becomes an IllegalArgumentException.
  val url = HttpUrl.parse(this) ?: throw IllegalArgumentException("""Server url is not a valid HTTP/HTTPS url: $this""")

  // Rebuilding from scheme, host and port only drops the path, query, fragment and credentials.
  return HttpUrl.Builder()
    .scheme(url.scheme())
    .host(url.host())
    .port(url.port())
    .toString()
}

fun writeRect(rect: RectF?, builder: hg): Int? {
    // A null rect returns null without touching the builder; otherwise the sides are passed in the
    // order top, right, bottom, left, and the result of builder.c() is returned.
    if (rect == null) {
        return null
    }
    val left = rect.left
    val bottom = rect.bottom
    val right = rect.right
    val top = rect.top
    builder.a(4, 4 * 4)
    builder.a(top)
    builder.a(right)
    builder.a(bottom)
    builder.a(left)
    return builder.c()
}

fun writeInteger(data: Int?, builder: hg): Int? {
    // A null value returns null without touching the builder; otherwise the value goes to
    // builder.d(), and the result of builder.c() is returned.
    if (data == null) {
        return null
    }
    val value = data.toLong()
    builder.a(4, 4)
    builder.d(value.toInt())
    return builder.c()
}

fun <T : Enum<T>> T?.enumToShort(): Short? {
    // A null receiver maps to null, otherwise to the ordinal as a Short, so reordering the enum's
    // constants changes the stored value.
    if (this == null) {
        return null
    }
    return ordinal.toShort()
}

fun ByteBufferTable?.toIntegerOrNull(): Int? {
    // A null receiver gives null; otherwise unsignedInt is converted with toInt.
    if (this == null) {
        return null
    }
    return unsignedInt.toInt()
}

fun RectBounds?.toRectF(): RectF? {
    // A null receiver gives null; otherwise the four sides are copied into a new RectF.
    if (this == null) {
        return null
    }
    val rect = RectF(left, top, right, bottom)

    return rect
}

fun <T : Enum<T>> pickOrdinalShort(original: T?, default: T): Short {
    // Falls back to the ordinal of default when original is null.
    return if (original != null) original.ordinal.toShort() else default.ordinal.toShort()
}

fun List<*>?.toJsonArray(): JSONArray? {
    // A null list gives null; each element is put into the array as is, in list order.
    if (this == null) {
        return null
    }
    val array = JSONArray()
    forEach {
        array.put(it)
    }
    return array
}

fun <T : Enum<T>> enumSetFromBits(flagBits: Long, enumClass: Class<T>, default: T?): EnumSet<T>? {
    val set = EnumSet.noneOf<T>(enumClass)
    // Bit i of the flags selects the enum constant with ordinal i.
    for (i in enumClass.enumConstants.indices) {
        if (((1 shl i).toLong() and flagBits) != 0L) {
            set.add(enumClass.enumConstants[i])
        }
    }

    // default is added only when no bit matched, so null comes back only when nothing matched and
    // no default was given.
    if (default != null && set.isEmpty()) {
        set.add(default)
    }
    if (set.isEmpty()) {
        return null
    }
    return set
}
