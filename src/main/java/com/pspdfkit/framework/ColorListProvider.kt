/*
 * Returns the color set in the tool's properties, or else the default color for the current tool,
 * looked up through the tool's context.
 */
package com.pspdfkit.framework

import com.pspdfkit.framework.utilities.AnnotationUtils

internal class ColorListProvider(private val annotationState: AnnotationToolContext) : () -> Any? {
    override fun invoke(): Any? {
        return annotationState.properties.getOrDefault(PropertyKey.color, AnnotationUtils.getToolDefaultColor(annotationState.context, annotationState.tool))
    }
}
