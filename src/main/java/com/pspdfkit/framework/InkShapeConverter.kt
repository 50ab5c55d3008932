/*
 * Turns a hand-drawn ink annotation into a vector shape annotation on the same page, chosen by the
 * shape template. convert sends rectangle and circle templates to createShapeAnnotation and the
 * line templates to createLineAnnotation. When the template or the strokes don't fit, the result
 * is null, so callers must handle null.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.ShapeAnnotation
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.framework.ShapeTemplate.*

object InkShapeConverter {
    @JvmStatic
    fun convert(annotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplate): ShapeAnnotation? {
        return when (shapeTemplateIdentifier) {
            RECTANGLE, CIRCLE -> createShapeAnnotation(annotation, shapeTemplateIdentifier)

            LINE_ARROW_END, LINE_ARROW_START, LINE -> createLineAnnotation(annotation, shapeTemplateIdentifier)

            else -> null
        }
    }

    @JvmStatic
    private fun createLineAnnotation(annotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplate): LineAnnotation? {
        val lines = annotation.lines
        if (lines.isEmpty()) {
            return null
        }

        val twoOrMoreLines = lines.size >= 2
        // Arrow templates apply only with two or more strokes; a single stroke under
        // LINE_ARROW_END falls through to the plain-line branch and gets no arrowhead.
        val arrowEnd = shapeTemplateIdentifier == LINE_ARROW_END && twoOrMoreLines
        val arrowBegin = shapeTemplateIdentifier == LINE_ARROW_START && twoOrMoreLines

        if (lines.first().isEmpty() || lines.last().isEmpty()) {
            return null
        }

        var startPoint = lines.first().first()
        var endPoint = lines.last().last()
        if (arrowEnd || arrowBegin) {
            // With strokes [shaft, head] and LINE_ARROW_END, the line runs from the first to the
            // last point of the shaft stroke, and the other stroke is ignored.
            val line = if (arrowEnd) lines.first() else lines.last()

            if (line.size < 2) {
                return null
            }

            startPoint = line.first()
            endPoint = line.last()
        } else if (lines.size != 1) {
            return null
        }

        val lineAnnotation = LineAnnotation(annotation.pageIndex, startPoint, endPoint)
        if (arrowEnd) {
            lineAnnotation.setLineEnds(LineEndType.NONE, LineEndType.OPEN_ARROW)
        } else if (arrowBegin) {
            lineAnnotation.setLineEnds(LineEndType.OPEN_ARROW, LineEndType.NONE)
        }

        return lineAnnotation
    }

    @JvmStatic
    private fun createShapeAnnotation(annotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplate): ShapeAnnotation? {
        val lines = annotation.lines
        if (lines.size != 1) {
            return null
        }

        val line = lines.firstOrNull()
        if (line == null || line.size < 2) {
            return null
        }

        // The new shape takes the ink's bounding box, so the drawn stroke only sets its extent.
        return when (shapeTemplateIdentifier) {
            RECTANGLE -> SquareAnnotation(annotation.pageIndex, annotation.boundingBox)
            CIRCLE -> CircleAnnotation(annotation.pageIndex, annotation.boundingBox)

            else -> null
        }
    }
}
