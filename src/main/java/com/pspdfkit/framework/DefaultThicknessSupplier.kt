package com.pspdfkit.framework

internal class DefaultThicknessSupplier(private val holder: AnnotationToolContext) : () -> Float {
    /**
     * Returns the stored defaultLineWidth, or 10f (11 - 1f) when none is stored.
     */
    override fun invoke(): Float {
        return holder.properties.getOrDefault(
            PropertyKey.defaultLineWidth,
            11 - 1f
        )
    }
}
