package com.pspdfkit.framework

import androidx.core.graphics.ColorUtils

class ColorPaletteGenerator {

    fun generateColorPalette(
        defaultColorValue: Int,
        colorCountOnSide: Int
    ): List<Int> {
        // Grey input (zero saturation) takes a separate path and returns only colorCountOnSide
        // colors; all other input returns twice that many.
        val hslColorArray = FloatArray(3)
        ColorUtils.colorToHSL(defaultColorValue, hslColorArray)
        if (hslColorArray[1] == 0f) {
            val result = ArrayList<Int>()
            // This spreads lightness evenly from black to white. For example, 5 colors give
            // lightness 0, 0.25, 0.5, 0.75 and 1.0.
            val lightnessDelta = 1f / (colorCountOnSide - 1)
            var l = 0f
            for (i in 0 until colorCountOnSide) {
                result.add(ColorUtils.HSLToColor(floatArrayOf(0f, 0f, l)))
                l += lightnessDelta
            }
            return result
        }

        val colors = ArrayList<Int>()

        // lightness bounds, staying away from 0.0 and 1.0
        // because these produce black(0.0) and white(1.0)
        var maxL = 0.9f
        var minL = 0.1f

        // colors that are too dark or too light start from medium lightness
        var baseLightness = hslColorArray[2]
        if (hslColorArray[2] <= minL || hslColorArray[2] >= maxL) {
            baseLightness = 0.5f
        }

        // lightness step below the base lightness
        val firstStep = (baseLightness - minL) / (colorCountOnSide / 2)
        // lightness step above the base lightness
        val secondStep = (maxL - baseLightness) / (colorCountOnSide - colorCountOnSide / 2 - 1)

        // add colorCountOnSide shades of the color, from dark to light
        var lightness = minL
        // With 5 colors and a base of 0.5, both steps are 0.2, giving lightness 0.1, 0.3, 0.5, 0.7
        // and 0.9. The base lightness lands at index colorCountOnSide / 2.
        for (i in 0 until colorCountOnSide) {
            // Copying keeps the input hue and saturation, so only the lightness differs between
            // these shades.
            val colorHsl = hslColorArray.copyOf()
            colorHsl[2] = lightness
            colors.add(ColorUtils.HSLToColor(colorHsl))
            lightness += if (i < colorCountOnSide / 2) {
                firstStep
            } else {
                secondStep
            }
        }

        // Hues span 80 degrees below the input hue but stop one step short of 80 above it. For
        // example, 4 colors give offsets of -80, -40, 0 and +40.
        val hueRemoveAddMax = 80f
        // hue step between neighbouring colors
        val stepsHue = 2 * hueRemoveAddMax / colorCountOnSide
        // first color needs to start from lowest hue of pallete
        var newHue = hslColorArray[0] - hueRemoveAddMax

        // now change the Hue (on both sides of pallete)
        for (i in 0 until colorCountOnSide) {
            // change hue of color
            val colorHsl = hslColorArray.copyOf()
            // hue needs to be added to be positive and module to fulfill the condition <0,360>
            colorHsl[0] = (newHue + 360f) % 360f
            val newColor = ColorUtils.HSLToColor(colorHsl)
            colors.add(newColor)
            // increment hue
            newHue += stepsHue
        }

        return colors
    }
}
