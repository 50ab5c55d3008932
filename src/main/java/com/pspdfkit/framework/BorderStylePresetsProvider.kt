/*
 * Builds the border style presets offered for the current tool, unless the tool's properties
 * already hold a preset list. The list order is the order in which presets are offered.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BorderStyle
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import java.util.Arrays

internal class BorderStylePresetsProvider(private val annotationState: AnnotationToolContext, private val includeNone: Boolean) : () -> Any? {
    override fun invoke(): Any? {
        // Up to seven presets can result: none, solid, four dashed and cloudy. The capacity of 6
        // only sizes the list at first, and the list grows as needed.
        val presets = ArrayList<BorderStylePreset>(6)
        if (includeNone) {
            presets.add(BorderStylePreset.NONE)
            presets.add(BorderStylePreset.SOLID)
        } else {
            presets.add(BorderStylePreset.SOLID)
        }
        // Each dashed preset carries a two-number dash pattern, so 1,3 and 3,3 give different
        // dashes with the same style.
        presets.add(BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 1)))
        presets.add(BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 3)))
        presets.add(BorderStylePreset(BorderStyle.DASHED, Arrays.asList(3, 3)))
        presets.add(BorderStylePreset(BorderStyle.DASHED, Arrays.asList(6, 6)))
        val annotationType = annotationState.tool.toAnnotationType()
        // Cloudy borders are added only when the tool's annotation type is square, circle or
        // polygon.
        if (annotationType == AnnotationType.SQUARE || annotationType == AnnotationType.CIRCLE || annotationType == AnnotationType.POLYGON) {
            presets.add(BorderStylePreset.CLOUDY)
        }
        return annotationState.properties.getOrDefault(PropertyKey.borderStylePresets, presets)
    }
}
