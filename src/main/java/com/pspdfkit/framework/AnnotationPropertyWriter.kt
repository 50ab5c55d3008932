/*
 * Copies the fields of a native annotation property table into a PropertyBundle, keyed by integer
 * property ids. writeProperties first writes the keys that every annotation gets: times,
 * rectangles, border, actions, trigger actions and custom JSON data. It then reads the table's
 * `level` as an AnnotationType ordinal and adds the keys for that type. The private readers turn
 * the table's counted, indexed entries into Kotlin lists for those type-specific keys. Instances
 * are built only through the companion's create, and each call to writeProperties reads the
 * wrapped table again.
 */
package com.pspdfkit.framework

import android.graphics.PointF
import android.util.Pair

import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.annotations.BorderEffect
import com.pspdfkit.annotations.BorderStyle
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.MediaOptions
import com.pspdfkit.annotations.note.AuthorState
import com.pspdfkit.annotations.sound.AudioEncoding
import com.pspdfkit.utils.EdgeInsets
import com.pspdfkit.utils.PdfLog

import java.util.ArrayList
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class AnnotationPropertyWriter private constructor(properties: AnnotationPropertiesTable) {

    private val properties: AnnotationPropertiesTable

    init {
        this.properties = properties
    }

    /**
     * Fills the bundle passed in and writes nothing to the wrapped table. If any step throws, for
     * example an enum index out of range or an unknown trigger code, the bundle is left with only
     * the keys written before that step.
     */
    fun writeProperties(properties: PropertyBundle) {
        val timestamp: Long = this.properties.timestamp
        properties.put(0, timestamp.toInt())
        properties.put(1, this.properties.version)
        properties.put(2, this.properties.title)
        properties.put(3, this.properties.path)
        properties.put(4, this.properties.producer)
        properties.put(6, this.properties.format)
        properties.put(18, this.properties.id)
        // The flag set is built from the bits of the `date` field with null as the helper's third
        // argument, whereas the media options below pass MediaOptions.NO_FLAGS there.
        properties.put(16, FrameworkHelpers.enumSetFromBits(this.properties.date, AnnotationFlags::class.java, null))
        val annotationCreationDate = this.properties.clip
        // Multiplying by 1000L does the arithmetic in Long, so 2,000,000,000 seconds becomes
        // 2,000,000,000,000 ms without Int overflow. A missing entry stores null under the key.
        val date1 = if (annotationCreationDate != null) Date(annotationCreationDate.seconds * 1000L) else null
        properties.put(7, date1)
        val annotationCreationDate1 = this.properties.bounds
        val date2 = if (annotationCreationDate1 != null) Date(annotationCreationDate1.seconds * 1000L) else null
        properties.put(8, date2)
        properties.put(9, FrameworkHelpers.toRectF(this.properties.header))
        val square = this.properties.matrix
        // The four sides are copied in left, top, right, bottom order, and a missing entry stores
        // null.
        val insets = if (square != null) EdgeInsets(square.left, square.top, square.right, square.bottom) else null
        properties.put(1007, insets)
        properties.put(22, FrameworkHelpers.toRectF(this.properties.layout))
        properties.put(10, FrameworkHelpers.toRectF(this.properties.footer))
        properties.put(11, FrameworkHelpers.toRectF(this.properties.size))
        val kindNumber = this.properties.extent
        properties.put(12, if (kindNumber != null) kindNumber.value else null)
        properties.put(5, this.properties.subject)
        properties.put(13, FrameworkHelpers.toIntegerOrNull(this.properties.nested))
        // Each enum here is looked up by position in values(), so a stored number outside 0 until
        // values().size throws ArrayIndexOutOfBoundsException. The same holds for the effect,
        // blend mode, author state, annotation type, audio encoding and line end lookups.
        properties.put(14, BorderStyle.values()[this.properties.mode.toInt()])
        val start = this.properties
        val numPoints = start.style
        // A count of 0 stores null rather than an empty list. With style = 3, the entries
        // getIntAt(0), getIntAt(1) and getIntAt(2) go into a list of size 3.
        val list: ArrayList<Int>? = if (numPoints == 0) null else ArrayList<Int>(numPoints).also {
            var index = 0
            while (index < numPoints) {
                val offset = index + 1
                it.add(start.getIntAt(index))
                index = offset
            }
        }
        properties.put(15, list)
        val shortValue = this.properties.shortValue
        properties.put(24, BorderEffect.values()[shortValue.toInt()])
        properties.put(25, this.properties.floatValue)
        properties.put(26, this.properties.locale)
        properties.put(23, BlendMode.values()[this.properties.depth.toInt()])
        properties.put(19, AuthorState.values()[this.properties.shortField.toInt()])
        properties.put(20, this.properties.name)
        properties.put(21, this.properties.sourceName)
        val object2 = this.properties.subTable
        properties.put(3000, NativeActionConverter.convertAction(object2))
        val start2 = this.properties
        val triggerEventCount = start2.rotation
        // A count of 0 stores null. Otherwise each index is read, and entries with a null trigger
        // or a null converted action are skipped, so the map can hold fewer pairs than the count.
        val map1: TriggerActionMap? = if (triggerEventCount == 0) null else TriggerActionMap(triggerEventCount).also {
            var index = 0
            while (index < triggerEventCount) {
                val offset = index + 1
                var element: Pair<AnnotationTriggerEvent, Action>?
                val trigger = start2.getEntry(index)
                if (trigger != null) {
                    val triggerEvent = trigger.eventType
                    // Only the codes 0 to 12 are mapped. Any other code throws and ends
                    // writeProperties partway through.
                    val annotationTriggerEvent: AnnotationTriggerEvent = when (triggerEvent.toInt()) {
                        0 -> AnnotationTriggerEvent.CURSOR_ENTERS
                        1 -> AnnotationTriggerEvent.CURSOR_EXITS
                        2 -> AnnotationTriggerEvent.MOUSE_DOWN
                        3 -> AnnotationTriggerEvent.MOUSE_UP
                        4 -> AnnotationTriggerEvent.RECEIVE_FOCUS
                        5 -> AnnotationTriggerEvent.LOOSE_FOCUS
                        6 -> AnnotationTriggerEvent.PAGE_OPENED
                        7 -> AnnotationTriggerEvent.PAGE_CLOSED
                        8 -> AnnotationTriggerEvent.PAGE_VISIBLE
                        9 -> AnnotationTriggerEvent.FORM_CHANGED
                        10 -> AnnotationTriggerEvent.FIELD_FORMAT
                        11 -> AnnotationTriggerEvent.FORM_VALIDATE
                        12 -> AnnotationTriggerEvent.FORM_CALCULATE
                        else -> throw IllegalStateException("Unknown trigger event: $triggerEvent")
                    }
                    val action = NativeActionConverter.convertAction(trigger.action)
                    element = if (action != null) Pair(annotationTriggerEvent, action) else null
                } else {
                    element = null
                }
                val pair = element
                if (pair != null) {
                    it.put(pair.first, pair.second)
                }
                index = offset
            }
        }
        properties.put(3001, map1)
        val dataTable = this.properties.index
        val aString = dataTable?.string
        val map2: JSONObject?
        map2 = if (aString != null) {
            try {
                JSONObject(aString)
            } catch (exception: JSONException) {
                PdfLog.d("PSPDFKit.Annotations", exception, "Can't parse custom data json: %s", aString)
                null
            }
        }
        else
        {
            null
        }
        properties.put(9001, map2)
        // The ordinal of values()[level] equals `level` itself, so the cases below match the raw
        // stored number. Numbers with no case, such as 0 to 2, 14 or 22 to 25, add nothing beyond
        // the common keys.
        when (AnnotationType.values()[this.properties.level.toInt()].ordinal) {
            // Types 3 to 6 and 26 share key 5001 for the quad list.
            3, 4, 5, 6 -> {
                properties.put(5001, readQuads(this.properties))
            }
            // Keys 100 (lines), 101 (scale) and 102 (line ends) are shared by several branches, so
            // each branch decides which of them the type gets.
            7 -> {
                properties.put(1001, this.properties.color)
                properties.put(1002, this.properties.alpha)
                properties.put(1004, FrameworkHelpers.toRectF(this.properties.padding))
                properties.put(1000, this.properties.align)
                properties.put(1005, this.properties.kind)
                properties.put(101, this.properties.scale)
                properties.put(100, readInkLines(this.properties))
                properties.put(102, readLineEndTypes(this.properties))
            }
            8 -> {
                properties.put(2000, this.properties.isEnabled)
                properties.put(101, this.properties.scale)
                properties.put(100, readInkLines(this.properties))
            }
            9, 10 -> {
                properties.put(101, this.properties.scale)
            }
            11 -> {
                properties.put(101, this.properties.scale)
                properties.put(100, readInkLines(this.properties))
                properties.put(102, readLineEndTypes(this.properties))
            }
            12 -> {
                properties.put(4000, this.properties.description)
                properties.put(4001, this.properties.isHidden)
                properties.put(17, this.properties.revision)
            }
            13 -> {
                properties.put(6002, this.properties.keywords)
                properties.put(6001, this.properties.creator)
                properties.put(4000, this.properties.description)
            }
            15, 16 -> {
                properties.put(7002, this.properties.note)
                properties.put(7003, this.properties.label)
                properties.put(7000, this.properties.height)
                // Unlike the flags above, an empty bit set here falls back to
                // MediaOptions.NO_FLAGS as the helper's third argument.
                properties.put(7001, FrameworkHelpers.enumSetFromBits(this.properties.width, MediaOptions::class.java, MediaOptions.NO_FLAGS))
            }
            17 -> {
                properties.put(1001, this.properties.color)
                properties.put(1002, this.properties.alpha)
                properties.put(1004, FrameworkHelpers.toRectF(this.properties.padding))
            }
            18 -> {
                properties.put(4000, this.properties.description)
            }
            19 -> {
                properties.put(4000, this.properties.description)
                properties.put(10001, this.properties.left)
                properties.put(10002, this.properties.bottom)
                properties.put(10003, this.properties.top)
                // `right` is already an Int and is used directly as the encoding index.
                properties.put(10004, AudioEncoding.values()[this.properties.right])
            }
            20 -> {
                properties.put(101, this.properties.scale)
                // Key 103 holds a flat point list, read by readPoints.
                properties.put(103, readPoints(this.properties))
            }
            21 -> {
                properties.put(101, this.properties.scale)
                properties.put(103, readPoints(this.properties))
                properties.put(102, readLineEndTypes(this.properties))
            }
            // Type 26 combines quads with a rectangle, an author string and a lock flag.
            26 -> {
                properties.put(5001, readQuads(this.properties))
                properties.put(8001, FrameworkHelpers.toRectF(this.properties.origin))
                properties.put(8002, this.properties.author)
                properties.put(8003, this.properties.isLocked)
            }
            else -> {
            }
        }
    }

    /**
     * Returns one enum value per stored entry, in stored order. An empty table gives an empty
     * list, never null.
     */
    private fun readLineEndTypes(properties: AnnotationPropertiesTable): List<LineEndType> {
        val numberOfItems = properties.lineEndTypesLength
        val arrayList = ArrayList<LineEndType>(numberOfItems)
        for (index in 0 until numberOfItems) {
            val binding = properties.getLineEndType(index)
            arrayList.add(LineEndType.values()[binding.toInt()])
        }
        return arrayList
    }

    /**
     * Lines with a point count of 0 are left out entirely, and null points inside a line are
     * skipped. Stored lines with 0 and 2 points therefore give one list holding 2 points, and a
     * line whose points are all null is added as an empty list.
     */
    private fun readInkLines(properties: AnnotationPropertiesTable): List<List<PointF>> {
        val numberOfItems = properties.inkLinesLength
        val arrayList = ArrayList<List<PointF>>(numberOfItems)
        for (index in 0 until numberOfItems) {
            val annotationInkLine = properties.getItem(index)
            val numPoints = annotationInkLine.pointCount
            if (numPoints > 0) {
                val points = ArrayList<PointF>(numPoints)
                for (pointIndex in 0 until numPoints) {
                    val inkPoint = annotationInkLine.getPoint(pointIndex)
                    if (inkPoint != null) {
                        points.add(PointF(inkPoint.x, inkPoint.y))
                    }
                }
                arrayList.add(points)
            }
        }
        return arrayList
    }

    /**
     * Entries are converted without a null check, so the list length always equals pointsLength.
     */
    private fun readPoints(properties: AnnotationPropertiesTable): List<PointF> {
        val numberOfItems = properties.pointsLength
        val arrayList = ArrayList<PointF>(numberOfItems)
        for (index in 0 until numberOfItems) {
            val shortPoint = properties.getShortItem(index)
            arrayList.add(PointF(shortPoint.x, shortPoint.y))
        }
        return arrayList
    }

    /**
     * Null quad entries are dropped, so the result can be shorter than quadsLength. Each quad
     * keeps its four corners in stored order.
     */
    private fun readQuads(properties: AnnotationPropertiesTable): List<TextMarkupQuad> {
        val numberOfItems = properties.quadsLength
        val arrayList = ArrayList<TextMarkupQuad>(numberOfItems)
        for (index in 0 until numberOfItems) {
            val quad = properties.getFloatItem(index)
            val textMarkupQuad = quad?.let { TextMarkupQuad(it.x1, it.y1, it.x2, it.y2, it.x3, it.y3, it.x4, it.y4) }
            if (textMarkupQuad != null) {
                arrayList.add(textMarkupQuad)
            }
        }
        return arrayList
    }

    companion object {

        @JvmStatic
        fun create(properties: AnnotationPropertiesTable): AnnotationPropertyWriter {
            return AnnotationPropertyWriter(properties)
        }
    }
}
