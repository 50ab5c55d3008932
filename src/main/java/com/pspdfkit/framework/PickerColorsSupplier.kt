package com.pspdfkit.framework

import com.pspdfkit.framework.utilities.PresentationUtils

internal class PickerColorsSupplier(private val holder: AnnotationToolContext) : () -> List<Int> {
    /**
     * Returns the stored integerListC, or the default picker colors when none are stored.
     */
    override fun invoke(): List<Int> {
        return holder.properties.getOrDefault(
            PropertyKey.integerListC,
            PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS
        )
    }
}
