/*
 * Builds a StampAnnotationConfiguration by storing values in the inherited properties under
 * PropertyKey keys. build then wraps those properties in a StampAnnotationConfigurationImpl.
 */
package com.pspdfkit.framework

import android.content.Context

import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration
import com.pspdfkit.annotations.stamps.StampPickerItem

class StampAnnotationConfigurationBuilder(private val context: Context) :
    AnnotationConfigurationBuilderBase<StampAnnotationConfiguration.Builder>(AnnotationProperty.ANNOTATION_NOTE),
    StampAnnotationConfiguration.Builder {

    override fun setAvailableStampPickerItems(stampPickerItems: List<StampPickerItem>): StampAnnotationConfiguration.Builder {
        // A copy of the list is stored, so later changes to the caller's list do not reach the
        // configuration.
        properties.set(PropertyKey.stampPickerItems, ArrayList(stampPickerItems))
        return this
    }

    override fun build(): StampAnnotationConfiguration {

        // if not set, use the default items
        if (properties.get(PropertyKey.stampPickerItems) == null) {
            // The default items are loaded with the constructor's Context, and only when build
            // runs with no items set.
            val defaultItems = StampPickerItem.getDefaultStampPickerItems(context)
            properties.set(PropertyKey.stampPickerItems, defaultItems)
        }

        return StampAnnotationConfigurationImpl(properties)
    }
}
