package com.pspdfkit.framework

import android.text.InputFilter
import android.text.Spanned

import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.TextFormElement

class FormTextInputFilter(private val formElement: TextFormElement) : InputFilter {

  /**
   * Returning null lets the framework insert the typed text unchanged; returning the replaced
   * slice of dest undoes the edit, because the text is then set on the form element instead.
   */
  override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
    val inputString = source.subSequence(start, end).toString()

    // Attempt to validate edited text against form element restrictions.
    val newText = TextFormInputProcessor
        .process(formElement, dest.toString(), inputString, Range(dstart, dend - dstart), false)
        .result()

    if (newText != null) {
      // If the processed text equals the plain edit, accept the input as it is.
      if (newText == dest.replaceRange(dstart, dend, inputString).toString()) {
        // The processor changed nothing beyond the plain replacement, so the widget may apply the
        // edit itself.
        return null
      }

      // Update the form element text with the processed text.
      formElement.setText(newText)
    }

    // Keep the original text in place of the input.
    return dest.subSequence(dstart, dend)
  }
}
