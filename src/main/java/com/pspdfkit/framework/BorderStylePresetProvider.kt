/*
 * A zero-argument callback that stores its preset under the border style preset key in the owner's
 * annotation state, then returns whatever setValue returns.
 */
package com.pspdfkit.framework

import com.pspdfkit.ui.inspector.views.BorderStylePreset

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class BorderStylePresetProvider(private val owner: AnnotationToolContext, private val preset: BorderStylePreset) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? { return owner.annotationState.setValue(PropertyKey.borderStylePreset, preset) }
}
