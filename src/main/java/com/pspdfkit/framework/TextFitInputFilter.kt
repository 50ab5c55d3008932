package com.pspdfkit.framework

import android.graphics.Rect
import android.text.DynamicLayout
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint

/**
 * Helps to filter out or shorten the text so it fits the underlying [AutoSizeTextView].
 */
internal class TextFitInputFilter(private val textView: AutoSizeTextView) : InputFilter {
    private val bounds = Rect()

    /**
     * Returns null to accept the source unchanged, or a shortened prefix of it that fits.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val sourceText = source.subSequence(start, end)
        var result = sourceText
        val paint = TextPaint()
        // Measuring happens on a copy, so changing its text size leaves the view's own paint
        // untouched.
        paint.set(textView.paint)

        if (textView.maxLines == 1) {
            // If the text isn't multiline, and is limited to a single line, we should try to restrict
            // it to the text width.

            val textWidth = textView.width - textView.paddingLeft - textView.paddingRight
            while (result.isNotEmpty()) {
                // The whole text as it would read after the edit is measured, not just the
                // inserted part.
                val currentFullText = dest.replaceRange(dstart, dend, result).toString()
                // The size is re-derived for each candidate because auto sizing changes it as the
                // text changes.
                paint.textSize = textView.findTextSize(currentFullText)
                paint.getTextBounds(currentFullText, 0, currentFullText.length, bounds)
                // The comparison is strict, so text that exactly fills the width still counts as
                // too wide.
                if (bounds.width() < textWidth) {
                    break
                }

                // Shorten one character at a time, since the width does not shrink linearly with the length.
                result = result.dropLast(1)
            }
        } else {
            // If the text is multiline, the only restriction we have to check against is whether
            // there is enough space to still fit the text.
            val textHeight = textView.height - textView.paddingBottom - textView.paddingTop

            val fullText = SpannableStringBuilder(dest.replaceRange(dstart, dend, result))

            // Without a layout nothing can be measured, so the input is accepted as is.
            val layout = textView.layout ?: return null
            // The DynamicLayout tracks fullText, so replacing fullText's contents below re-lays it
            // out at the view's current width.
            val dynamicLayout = DynamicLayout(
                fullText,
                paint,
                layout.width,
                layout.alignment,
                layout.spacingMultiplier,
                layout.spacingAdd,
                false)

            while (result.isNotEmpty()) {
                // Adjust the font size before measuring.
                paint.textSize = textView.findTextSize(fullText.toString())

                val lineCount = dynamicLayout.lineCount
                // A single line is always accepted, whatever its height.
                if (lineCount == 1 || dynamicLayout.height < textHeight) {
                    // If it fits in a single line or the text height fits the pseudo layout, we are done.
                    break
                }
                // If every character is dropped, result is empty and the whole insertion is
                // rejected.
                result = result.dropLast(1)
                fullText.replace(0, fullText.length, dest.replaceRange(dstart, dend, result))
            }
        }

        // Returning null keeps the original source object and its spans.
        if (result == sourceText) {
            // If there is no filtering happening, keep the original object.
            return null
        }

        return result
    }
}
