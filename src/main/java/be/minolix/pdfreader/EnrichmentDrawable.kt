/*
 * Draws an enrichment marker over a PDF page: a bitmap pinned to one corner of the drawable's
 * bounds, with a count drawn near its centre, where placement, offsets, visibility and font size
 * come from a JSON object. Whenever the page coordinates or the PDF-to-view transformation change,
 * the page rectangle is mapped into view coordinates and rounded out to become the drawable
 * bounds. draw then works out the icon position inside those bounds and stores it, so the
 * position, the size and getPageCoordRectangle reflect the last drawn frame.
 */
package be.minolix.pdfreader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.RectF

import com.pspdfkit.ui.drawable.PdfDrawable

import org.json.JSONException
import org.json.JSONObject

class EnrichmentDrawable @Throws(JSONException::class) constructor(pageCoordinates: RectF, enrichmentIcon: Bitmap?, data: JSONObject) : PdfDrawable() {
    // Local member variables
    private val paint: Paint
    private val screenCoordinates = RectF()
    var enrichmentBitmap: Bitmap? = null
    private var enrichmentNr = 0
    /**
     * These are written only by draw, so they stay zero until the first draw, and iconPosition,
     * iconWidth and iconHeight read zeros before then.
     */
    var iconTopPosition = 0f
    var iconLeftPosition = 0f
    var bitMapWidth = 0
    var bitMapHeight = 0
    private val data: JSONObject
    var contentId: Int
    val iconPosition: PointF
        get() = PointF(iconLeftPosition, iconTopPosition)
    val enrichmentContentID: Int
        get() = contentId
    val iconWidth: Int
        get() = bitMapWidth
    val iconHeight: Int
        get() = bitMapHeight

    // Methods
    override fun draw(pCanvas: Canvas) {
        val enrichmentNumber = enrichmentNr.toString()
        // The keys are read again on every draw, and getString, getInt and getBoolean throw
        // JSONException when a key is missing; enrichmentBitmap must be non-null or the !! throws.
        val iconVerticalPostion = data.getString("iconVerticalPostion")
        val iconHorizontalPostion = data.getString("iconHorizontalPostion")
        val iconPosition = getIconPosition(iconVerticalPostion, iconHorizontalPostion)
        iconLeftPosition = iconPosition.x
        iconTopPosition = iconPosition.y
        bitMapWidth = enrichmentBitmap!!.width
        bitMapHeight = enrichmentBitmap!!.height
        // Integer division halves the bitmap size: left 20, width 49 and offset 5 give 20 + 24 + 5
        // = 49. The Y offset is subtracted instead of added.
        val enrichmentCountXPos = iconLeftPosition + bitMapWidth / 2 + data.getInt("enrichmentCountXPos")
        val enrichmentCountYPos = iconTopPosition + bitMapHeight / 2 - data.getInt("enrichmentCountYPos")
        if (data.getBoolean("displayEnrichment")) {
            pCanvas.drawBitmap(enrichmentBitmap!!, iconLeftPosition, iconTopPosition, paint)
            pCanvas.drawText(enrichmentNumber, enrichmentCountXPos, enrichmentCountYPos, paint)
        }
    }

    fun getIconPosition(verticalPosition: String, horizontalPosition: String): PointF {
        var iconLeftPos = 0f
        var iconTopPos = 0f
        // With bounds top 100 and bottom 400 and a bitmap 48 high, "bottom" gives 400 - 48 - 10 =
        // 342 and "top" gives 110. Any other value prints a message and leaves the coordinate at
        // 0.
        when (verticalPosition) {
            "bottom" -> iconTopPos = bounds.bottom - enrichmentBitmap!!.height - 10f
            "top" -> iconTopPos = bounds.top + 10f
            else -> println("unknown position")
        }
        when (horizontalPosition) {
            "left" -> iconLeftPos = bounds.left + 10f
            "right" -> iconLeftPos = bounds.right - enrichmentBitmap!!.width - 10f
            else -> println("unknown position")
        }
        return PointF(iconLeftPos, iconTopPos)
    }

    override fun updatePDFToViewTransformation(matrix: Matrix) {
        super.updatePDFToViewTransformation(matrix)
        // The bounds are recomputed on each transformation change, so the icon follows the page as
        // the view moves.
        updateScreenCoordinates()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    var pageCoordinates: RectF = pageCoordinates
        set(pageCoordinates) {
            // The values are copied into the stored rectangle object, which is the one passed to
            // the constructor, and the bounds are then recomputed.
            field.set(pageCoordinates)
            updateScreenCoordinates()
        }

    private fun updateScreenCoordinates() {
        // Compute view coordinates
        getPDFToPageTransformation().mapRect(screenCoordinates, pageCoordinates)

        // Update the size and position of the drawable.
        val bounds = bounds
        // roundOut expands to whole pixels, so the bounds fully cover the mapped rectangle.
        screenCoordinates.roundOut(bounds)
        setBounds(bounds)
    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

    fun getPageCoordRectangle(): RectF {
        val rect1 = RectF(iconLeftPosition - 10, iconTopPosition + 10, iconLeftPosition + bitMapWidth + 10, iconTopPosition + bitMapHeight + 10)
        val pageRectangle = RectF()
        val screenToPageMatrix = Matrix()
        // The page-to-view mapping is inverted so the padded icon rectangle goes from view
        // coordinates back to page coordinates, using the position stored by the last draw.
        getPDFToPageTransformation().invert(screenToPageMatrix)
        screenToPageMatrix.mapRect(pageRectangle, rect1)
        return pageRectangle
    }

    // Constructor
    init {
        this.data = data
        paint = Paint()
        paint.color = Color.WHITE
        enrichmentBitmap = enrichmentIcon
        // getInt throws JSONException when enrichmentNumber or ContentID is missing, so
        // construction fails. The text size is fixed here once.
        enrichmentNr = data.getInt("enrichmentNumber")
        contentId = data.getInt("ContentID")
        if (enrichmentNr < 10) {
            paint.textSize = data.getInt("twoDigitFontSize").toFloat()
        } else if (enrichmentNr >= 10) {
            paint.textSize = data.getInt("singleDigitFontSize").toFloat()
        }
    }
}
