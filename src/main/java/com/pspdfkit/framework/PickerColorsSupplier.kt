package com.pspdfkit.framework

import com.pspdfkit.framework.utilities.PresentationUtils

internal class PickerColorsSupplier(private val holder: AnnotationToolContext) : () -> List<Int> {
    /**
     * Returns whatever set yields for integerListC, given the default picker colors.
     */
    override fun invoke(): List<Int> {
        return holder.properties.set(
            PropertyKey.integerListC,
            PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS
        )
    }
}
