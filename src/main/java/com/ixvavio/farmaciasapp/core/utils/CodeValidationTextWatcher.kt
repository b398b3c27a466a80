/*
 * Moves typed characters along a chain of one-character code fields. When a field receives a
 * second character, that character goes to the next field and focus follows it with the cursor at
 * the end. When a field is emptied, focus goes back to the previous field.
 */
package com.ixvavio.farmaciasapp.core.utils

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText

class CodeValidationTextWatcher(
    private val currentEditText: TextInputEditText,
    private val nextEditText: TextInputEditText?,
    private val previousEditText: TextInputEditText?
): TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s == null) return

        if (s.length > 1) {
            nextEditText?.setText(s[1].toString())
            // Writing a single character back here fires onTextChanged again with length 1, so the
            // split does not repeat.
            currentEditText.setText(s[0].toString())

            requestEndFocus(nextEditText)
        }
    }

    override fun afterTextChanged(s: Editable?) {
        if (s == null) return

        when {
            s.isEmpty() -> {
                requestEndFocus(previousEditText)
            }
        }
    }

    private fun requestEndFocus(editText: TextInputEditText?) {
        editText?.apply {
            // If the target field has no text, focus stays where it is.
            val lastPosition = text?.length ?: return

            requestFocus()
            setSelection(lastPosition)
        }
    }
}
