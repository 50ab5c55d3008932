/*
 * Supplies the color palette offered for the current annotation tool, unless the tool's properties
 * already hold their own list of colors.
 */
package com.pspdfkit.framework

import com.pspdfkit.framework.utilities.AnnotationUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class AvailableColorsProvider(private val annotationState: AnnotationToolContext) : () -> Any? {
    override fun invoke(): Any? {
        // The four text markup tools share one palette and the note tool has its own; every other
        // tool gets the default list.
        val availableColors: List<Int> = if (annotationState.tool == AnnotationTool.HIGHLIGHT || annotationState.tool == AnnotationTool.SQUIGGLY || annotationState.tool == AnnotationTool.STRIKEOUT || annotationState.tool == AnnotationTool.UNDERLINE) {
            AnnotationUtils.TEXT_MARKUP_COLORS
        } else if (annotationState.tool == AnnotationTool.NOTE) {
            AnnotationUtils.NOTE_COLORS
        } else {
            AnnotationUtils.DEFAULT_COLORS
        }
        // The palette chosen above is only a fallback, used when availableColors is not set in the
        // properties.
        return annotationState.properties.getOrDefault(PropertyKey.availableColors, availableColors)
    }
}
