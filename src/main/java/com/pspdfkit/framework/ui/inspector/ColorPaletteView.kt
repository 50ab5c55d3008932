/*
 * Lays out color swatches in a centered grid of nine columns, each swatch a clickable ImageView
 * tagged with its color. Setting availableColors rebuilds every swatch. onMeasure derives the
 * square cell size and row count from the width, and onLayout places children from those stored
 * values, so measuring must come before layout. Selection is kept as a color value, not an index,
 * and updateCheckmarks marks each swatch whose tag equals it while showSelectionIndicator is on.
 */
package com.pspdfkit.framework.ui.inspector

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import com.pspdfkit.R
import com.pspdfkit.framework.RoundedColorDrawable
import com.pspdfkit.framework.utilities.ViewUtils

/**
 * A view that displays a number of colors in a grid.
 */
/**
 * Instantiates a new ColorPaletteView.
 *
 * @param context           The context to use.
 */
internal class ColorPaletteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    // The columns count of the grid.
    private val COLUMN_COUNT = 9

    // The currently selected color.
    private var selectedColor = Color.BLACK
    /**
     * Width of one square cell in pixels, padding on both sides included; computed in onMeasure
     * and read in onLayout.
     */
    private var cellSize: Int = 0
    private val cellPadding = resources.getDimensionPixelSize(R.dimen.pspdf__color_picker_color_padding)
    private val checkmark: Drawable
    private val checkmarkBackground: Drawable
    private val selectedIndicator: LayerDrawable
    var onColorPickedListener: OnColorPickedListener? = null
    private var rowCount = 0

    var showSelectionIndicator: Boolean = false
        set(showIndicator) {
            field = showIndicator
            updateCheckmarks()
        }

    var availableColors: List<Int> = listOf()
        set(value) {
            field = value

            // Old swatches are discarded along with any checkmark they showed, and the new set is
            // marked afresh at the end.
            removeAllViews()

            for (color in value) {
                val colorView = ImageView(context)

                colorView.scaleType = ImageView.ScaleType.CENTER

                val background = RoundedColorDrawable(context, color, 4)

                ViewCompat.setBackground(colorView, background)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Alpha is 26% of 255, truncated to 66; the ripple is white with no mask and
                    // wraps the rounded background.
                    val rippleColor = Color.argb((255 * 0.26f).toInt(), 255, 255, 255)
                    colorView.background = RippleDrawable(ColorStateList.valueOf(rippleColor), background, null)
                }

                colorView.setOnClickListener(ColorSwatchClickListener(this, color))
                colorView.isClickable = true
                // The tag lets updateCheckmarks find the selected swatch; if a color is listed
                // twice, both of its swatches get the checkmark.
                colorView.tag = color

                addView(colorView)
            }

            updateCheckmarks()
        }

    init {
        checkmark = ViewUtils.loadTintedDrawable(context, R.drawable.pspdf__ic_color_selected, Color.WHITE)
        checkmarkBackground = ViewUtils.loadWrappedDrawable(context, R.drawable.pspdf__ic_color_selected_bg)
        selectedIndicator = LayerDrawable(arrayOf(checkmarkBackground, checkmark))
    }

    /**
     * Selects the color with the specified index.
     *
     * @param color The color to select as the current one.
     * @return `true` if the selected color changed, `false` otherwise.
     */
    fun selectColor(color: Int): Boolean {
        // Returns false only when the color is unchanged and already shown; with the indicator
        // hidden, reselecting the same color still returns true and reruns updateCheckmarks.
        if (selectedColor == color && showSelectionIndicator) {
            return false
        }

        selectedColor = color
        updateCheckmarks()

        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cellSize = cellSize
        // Centers the grid: for a width of 460 and padding 5, cellSize is (460 - 10) / 9 = 50,
        // leaving (460 - 450) / 2 = 5 pixels on each side.
        val horizontalOffset = (measuredWidth - cellSize * COLUMN_COUNT) / 2

        val childCount = childCount
        for (i in 0..childCount - 1) {
            val child = getChildAt(i)
            // Children fill rows left to right; in the example above index 10 lands in row 1,
            // column 1, at left 5 + 50 + 5 = 60 and top 50 + 5 = 55.
            val row = i / COLUMN_COUNT
            val column = i % COLUMN_COUNT

            val childLeft = horizontalOffset + cellSize * column + cellPadding
            val childTop = cellSize * row + cellPadding
            child.layout(childLeft, childTop, childLeft + child.measuredWidth, childTop + child.measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.getDefaultSize(0, widthMeasureSpec)
        cellSize = (width - 2 * cellPadding) / COLUMN_COUNT
        // Rounds up so a partial last row still gets space: 10 swatches give 2 rows and a height
        // of 100 at that cell size.
        rowCount = Math.ceil(childCount.toDouble() / COLUMN_COUNT).toInt()

        // Each swatch is measured square at the cell size minus padding on both sides, 40 pixels
        // in the example.
        val childWidthSpec = View.MeasureSpec.makeMeasureSpec(cellSize - 2 * cellPadding, View.MeasureSpec.EXACTLY)
        measureChildren(childWidthSpec, childWidthSpec)

        val measuredHeight = cellSize * rowCount
        setMeasuredDimension(width, measuredHeight)
    }

    private fun updateCheckmarks() {
        if (showSelectionIndicator) {
            val count = childCount
            for (i in 0..count - 1) {
                val child = getChildAt(i)
                if (child is ImageView) {
                    val tag = child.tag as? Int

                    if (tag != null && tag == selectedColor) {
                        child.setImageDrawable(selectedIndicator)
                    } else {
                        child.setImageDrawable(null)
                    }
                } else {
                    (child as? ImageView)?.setImageDrawable(null)
                }
            }
        } else {
            // With the indicator off every swatch is cleared, so no checkmark remains.
            val count = childCount
            for (i in 0..count - 1) {
                val child = getChildAt(i)
                if (child is ImageView) {
                    child.setImageDrawable(null)
                }
            }
        }
    }


    /**
     * Interface definition for a callback to be invoked when a color is picked.
     */
    internal interface OnColorPickedListener {

        /**
         * Called when a color is picked.
         *
         * @param colorPaletteView The source of the color pick.
         * @param color            The picked color.
         */
        fun onColorPicked(colorPaletteView: ColorPaletteView, @ColorInt color: Int)
    }
}
