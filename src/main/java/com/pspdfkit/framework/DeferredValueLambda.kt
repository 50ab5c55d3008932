/*
 * Supplies a tool's color lazily: each call reads the stored property value, so later property
 * changes are seen.
 */
package com.pspdfkit.framework

import com.pspdfkit.framework.utilities.AnnotationUtils

import kotlin.jvm.internal.Lambda

internal class DeferredValueLambda(private val toolContext: AnnotationToolContext) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        // Falls back to the tool and variant's default color when no value is stored.
        return toolContext.properties.get<Any>(
            PropertyKey.integerValueC,
            AnnotationUtils.getToolDefaultColor(toolContext.annotationTool, toolContext.toolVariant)
        )
    }
}
