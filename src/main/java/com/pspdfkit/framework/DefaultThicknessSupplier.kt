package com.pspdfkit.framework

internal class DefaultThicknessSupplier(private val holder: AnnotationToolContext) : () -> Float {
    /**
     * Returns whatever set yields for defaultLineWidth, given 10f (11 - 1f).
     */
    override fun invoke(): Float {
        return holder.properties.set(
            PropertyKey.defaultLineWidth,
            11 - 1f
        )
    }
}
