/*
 * Defines typed keys for the annotation configuration properties. Each key is a separate instance
 * with no state of its own, so keys are told apart by identity rather than by a name. The type
 * parameter T records what kind of value is stored under the key. Builders such as
 * StampAnnotationConfigurationBuilder set and read values in AnnotationProperties with these keys,
 * and cast turns a stored Any back into T.
 */
package com.pspdfkit.framework

import androidx.core.util.Pair

import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset

import java.util.EnumSet

// Typed key into the annotation configuration properties.
class PropertyKey<T> {

    /**
     * The cast is unchecked. Because of type erasure, T is not tested at runtime here, so a stored
     * value of the wrong type fails only later, where the result is used as T.
     */
    @Suppress("UNCHECKED_CAST")
    fun cast(obj: Any): T {
        return obj as T
    }

    companion object {

        /**
         * Holds an EnumSet of AnnotationProperty values.
         */
        @JvmField val annotationProperties: PropertyKey<EnumSet<AnnotationProperty>> = PropertyKey()

        @JvmField val booleanFlagA: PropertyKey<Boolean> = PropertyKey()
        @JvmField val booleanFlagB: PropertyKey<Boolean> = PropertyKey()
        @JvmField val integerValueA: PropertyKey<Int> = PropertyKey()
        @JvmField val integerListA: PropertyKey<List<Int>> = PropertyKey()
        @JvmField val integerValueB: PropertyKey<Int> = PropertyKey()
        @JvmField val integerListB: PropertyKey<List<Int>> = PropertyKey()
        @JvmField val integerValueC: PropertyKey<Int> = PropertyKey()
        /**
         * PickerColorsSupplier reads the picker colors under this key, the default ones when unset.
         */
        @JvmField val integerListC: PropertyKey<List<Int>> = PropertyKey()

        @JvmField val booleanFlagC: PropertyKey<Boolean> = PropertyKey()

        /**
         * DefaultThicknessSupplier reads the line width under this key, 10f when unset.
         */
        @JvmField val defaultLineWidth: PropertyKey<Float> = PropertyKey()
        @JvmField val floatValueA: PropertyKey<Float> = PropertyKey()
        @JvmField val floatValueB: PropertyKey<Float> = PropertyKey()
        @JvmField val floatValueC: PropertyKey<Float> = PropertyKey()
        @JvmField val floatValueD: PropertyKey<Float> = PropertyKey()
        @JvmField val floatValueE: PropertyKey<Float> = PropertyKey()
        @JvmField val floatValueF: PropertyKey<Float> = PropertyKey()
        @JvmField val floatValueG: PropertyKey<Float> = PropertyKey()
        @JvmField val floatValueH: PropertyKey<Float> = PropertyKey()

        /**
         * Declared like the other keys, except that the type argument is written on the
         * constructor instead of the field type.
         */
        @JvmField val booleanFlagD = PropertyKey<Boolean>()

        @JvmField val aggregationStrategy: PropertyKey<AnnotationAggregationStrategy> =
            PropertyKey()
        @JvmField val borderStylePreset: PropertyKey<BorderStylePreset> = PropertyKey()
        @JvmField val borderStylePresets: PropertyKey<List<BorderStylePreset>> = PropertyKey()

        /**
         * Stores two line end types together as an androidx Pair.
         */
        @JvmField val lineEndTypePair: PropertyKey<Pair<LineEndType, LineEndType>> = PropertyKey()
        @JvmField val lineEndTypes: PropertyKey<List<LineEndType>> = PropertyKey()

        @JvmField val font: PropertyKey<Font> = PropertyKey()
        @JvmField val fonts: PropertyKey<List<Font>> = PropertyKey()

        /**
         * StampAnnotationConfigurationBuilder stores a copy of the caller's list under this key.
         * When the key is unset, build fills it with the default stamp picker items.
         */
        @JvmField val stampPickerItems: PropertyKey<List<StampPickerItem>> = PropertyKey()

        @JvmField val booleanFlagE: PropertyKey<Boolean> = PropertyKey()

        @JvmField val stringValueA: PropertyKey<String> = PropertyKey()
        @JvmField val stringValueB: PropertyKey<String> = PropertyKey()
        @JvmField val stringList: PropertyKey<List<String>> = PropertyKey()

        @JvmField val integerValueD: PropertyKey<Int> = PropertyKey()
        @JvmField val integerValueE: PropertyKey<Int> = PropertyKey()

        @JvmField val booleanFlagF: PropertyKey<Boolean> = PropertyKey()
        @JvmField val booleanFlagG: PropertyKey<Boolean> = PropertyKey()

    }
}
