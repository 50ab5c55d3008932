/*
 * Lets the user compose a custom color in HSL sliders, RGB sliders or a hex text field, with the
 * mode chosen through a radio group. The same three slider views serve both slider modes and are
 * relabeled and given new ranges on each switch. The color field holds the value:
 * updateViewsFromColor pushes it into the controls of the checked mode, and commitColorFromMode
 * reads those controls back into it and notifies the listener. Both methods choose their branch
 * solely from the radio group's checked id.
 */
package com.pspdfkit.framework.ui.inspector

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import com.pspdfkit.R
import com.pspdfkit.framework.ui.views.ValueSliderView
import com.pspdfkit.framework.utilities.ColorHexFormatter
import com.pspdfkit.framework.utilities.LocalizationUtils

/**
 * This view shows a shade picker that allows the user to select a custom color.
 */
internal class CustomColorPickerView(context: Context) : LinearLayout(context, null, 0) {
    /**
     * Called by commitColorFromMode when notify is true, as the slider listeners pass; assigning
     * currentColor does not call it.
     */
    var listener: OnColorChangedListener? = null

    private val clipboardManager: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    @ColorInt private var color = Color.RED

    var currentColor: Int
        @ColorInt get () = color
        set(@ColorInt color) {
            // Controls are refreshed only when the value differs, so reassigning the same color
            // leaves them untouched, hex text included.
            val hasChanged = this.color != color
            this.color = color
            if (hasChanged) {
                updateViewsFromColor()
            }
        }

    /** The currently selected swapping mode.  */
    var currentMode: Int
        /**
         * The mode is the checked radio button id; the setter only checks that button and does not
         * itself reconfigure sliders or refresh views.
         */
        @IdRes get () = modeSwitcher.checkedRadioButtonId
        set(@IdRes mode) = modeSwitcher.check(mode)

    private val sliderContainer: View
    private val hueSlider: ValueSliderView
    private val saturationSlider: ValueSliderView
    private val lightnessSlider: ValueSliderView
    private val modeSwitcher: RadioGroup
    private val hexContainer: View
    private val hexEntryContainer: TextInputLayout
    private val hexEntry: EditText
    private val pasteHexButton: Button

    init {
        LayoutInflater.from(context).inflate(R.layout.pspdf__custom_color_picker, this)
        orientation = VERTICAL

        sliderContainer = findViewById<View>(R.id.pspdf__slider_container)

        hueSlider = findViewById<View>(R.id.pspdf__custom_color_slider_1) as ValueSliderView
        // Any slider movement rebuilds the color from all three sliders of the current mode and
        // notifies the listener.
        hueSlider.setListener { commitColorFromMode(true) }
        saturationSlider = findViewById<View>(R.id.pspdf__custom_color_slider_2) as ValueSliderView
        saturationSlider.setListener { commitColorFromMode(true) }
        lightnessSlider = findViewById<View>(R.id.pspdf__custom_color_slider_3) as ValueSliderView
        lightnessSlider.setListener { commitColorFromMode(true) }

        modeSwitcher = findViewById<View>(R.id.pspdf__custom_color_picker_switcher) as RadioGroup
        modeSwitcher.setOnCheckedChangeListener(CustomColorModeListener(this))

        hexContainer = findViewById<View>(R.id.pspdf__hex_container)
        hexEntryContainer = findViewById<View>(R.id.pspdf__hex_entry_container) as TextInputLayout
        hexEntry = findViewById<View>(R.id.pspdf__hex_entry) as EditText
        hexEntry.setOnEditorActionListener(ColorInputEditorListener(this))

        pasteHexButton = findViewById<View>(R.id.pspdf__paste_hex_button) as Button
        pasteHexButton.setOnClickListener(PasteHexButtonListener(this, context))

        // Runs last because it touches the sliders, containers and radio group, which must all be
        // assigned first; the picker therefore starts in HSL mode showing red.
        showHslMode()
    }

    fun getClipboardManager() = clipboardManager

    fun showHslMode() {
        sliderContainer.visibility = View.VISIBLE
        hexContainer.visibility = View.INVISIBLE
        // Hue spans 0 to 360 degrees, saturation and lightness 0 to 100 as percentages, matching
        // the factor of 100 used when reading and writing them.
        hueSlider.configure(LocalizationUtils.getString(context, R.string.pspdf__color_picker_hue), 0, 360, 0)
        saturationSlider.configure(LocalizationUtils.getString(context, R.string.pspdf__color_picker_saturation), 0, 100, 0)
        lightnessSlider.configure(LocalizationUtils.getString(context, R.string.pspdf__color_picker_lightness), 0, 100, 0)
        // The button is checked before updateViewsFromColor because that method picks its branch
        // from the checked id.
        modeSwitcher.check(R.id.pspdf__custom_color_picker_hsl)
        updateViewsFromColor()
    }

    fun showHexMode() {
        sliderContainer.visibility = View.INVISIBLE
        hexContainer.visibility = View.VISIBLE
        modeSwitcher.check(R.id.pspdf__custom_color_picker_hex)
        updateViewsFromColor()
    }

    fun showRgbMode() {
        sliderContainer.visibility = View.VISIBLE
        hexContainer.visibility = View.INVISIBLE
        // In RGB mode the hue, saturation and lightness sliders carry red, green and blue, each
        // from 0 to 255.
        hueSlider.configure(LocalizationUtils.getString(context, R.string.pspdf__color_red), 0, 255, 0)
        saturationSlider.configure(LocalizationUtils.getString(context, R.string.pspdf__color_green), 0, 255, 0)
        lightnessSlider.configure(LocalizationUtils.getString(context, R.string.pspdf__color_blue), 0, 255, 0)
        modeSwitcher.check(R.id.pspdf__custom_color_picker_rgb)
        updateViewsFromColor()
    }

    fun refreshViews() {
        updateViewsFromColor()
    }

    private fun updateViewsFromColor() {
        when (modeSwitcher.checkedRadioButtonId) {
            R.id.pspdf__custom_color_picker_hsl -> {
                val hsl = FloatArray(3)
                ColorUtils.colorToHSL(color, hsl)
                // Fractions become whole numbers by truncation: pure red gives hue 0, saturation
                // 1.0 and lightness 0.5, shown as 0, 100 and 50. Values can drop on the way, so
                // committing them back may differ slightly from the stored color.
                hueSlider.setValue(hsl[0].toInt(), false)
                saturationSlider.setValue((hsl[1] * 100).toInt(), false)
                lightnessSlider.setValue((hsl[2] * 100).toInt(), false)
            }
            R.id.pspdf__custom_color_picker_rgb -> {
                hueSlider.setValue(Color.red(color), false)
                saturationSlider.setValue(Color.green(color), false)
                lightnessSlider.setValue(Color.blue(color), false)
            }
            R.id.pspdf__custom_color_picker_hex -> {
                hexEntry.setText(ColorHexFormatter.format(color, false, false))
            }
        }
    }

    private fun commitColorFromMode(notify: Boolean) {
        when (modeSwitcher.checkedRadioButtonId) {
            R.id.pspdf__custom_color_picker_hsl -> {
                val hsl = FloatArray(3)
                hsl[0] = hueSlider.value.toFloat()
                hsl[1] = saturationSlider.value.toFloat() / 100
                hsl[2] = lightnessSlider.value.toFloat() / 100
                // Inverse of the branch above: 0, 100 and 50 become 0.0, 1.0 and 0.5 and rebuild
                // pure red.
                color = ColorUtils.HSLToColor(hsl)
            }
            R.id.pspdf__custom_color_picker_rgb -> {
                // Color.rgb gives an opaque color, so any alpha in the previous color is dropped.
                color = Color.rgb(hueSlider.value, saturationSlider.value, lightnessSlider.value)
            }
            R.id.pspdf__custom_color_picker_hex -> {
                try {
                    // The entry is read without a leading #, which is added here; Color.parseColor
                    // then accepts six or eight hex digits.
                    color = Color.parseColor("#" + hexEntry.text.toString())
                    hexEntryContainer.error = null
                } catch (exception: IllegalArgumentException) {
                    // On invalid text the stored color is kept and an error is shown on the input
                    // layout; a later valid entry clears it.
                    hexEntryContainer.error = LocalizationUtils.getString(context, R.string.pspdf__color_picker_invalid_color_value)
                }

            }
        }

        // Runs after every branch, so with notify set the listener also hears from a failed hex
        // parse and receives the unchanged color.
        if (notify) {
            listener?.onColorChanged(color)
        }
    }

    /**
     * Interface definition for a callback to be invoked when the custom color has changed.
     */
    internal interface OnColorChangedListener {

        /**
         * Called when a color is picked.
         *
         * @param selectedColor new selected color.
         */
        fun onColorChanged(selectedColor: Int)

    }
}
