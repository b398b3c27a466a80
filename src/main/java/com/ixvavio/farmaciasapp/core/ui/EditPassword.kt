/*
 * A password field that wraps the package's EditText view and adds an eye icon that switches
 * between masked and plain text. XML attributes set the hint, icon and IME action of the wrapped
 * field, and the field starts masked. A text watcher shows the eye icon only while the field has
 * text. Each click on the icon flips showPassword through setShowPassword, which swaps the icon
 * and the input type and keeps the cursor at the end. The public accessors hand out the text, the
 * wrapped field and the icon.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R

class EditPassword @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Mirrors the current mode and is updated only in setShowPassword.
     */
    private var showPassword = false

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.edit_password, this)
        var typedArray: TypedArray? = null
        // The typed array is recycled in finally even if reading an attribute throws.
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditPassword)
            findViewById<EditText>(R.id.customEditPassword).hint =
                typedArray?.getString(R.styleable.EditPassword_hint) ?: ""
            findViewById<EditText>(R.id.customEditPassword).icon =
                typedArray?.getDrawable(R.styleable.EditPassword_icon)
            // Without the imeOptions attribute, the keyboard action defaults to Done.
            findViewById<EditText>(R.id.customEditPassword).getInnerEditText().setImeOptions(
                typedArray?.getInt(R.styleable.EditPassword_android_imeOptions, IME_ACTION_DONE) ?: IME_ACTION_DONE
            )
        } finally {
            typedArray?.recycle()
        }
        // Starts masked and sets the matching open-eye icon.
        setShowPassword(false)
        findViewById<EditText>(R.id.customEditPassword).getInnerEditText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Example: typing "a" shows the eye icon, and deleting it back to empty hides the
                // icon again.
                if ((s?.toString()?.length ?: 0) > 0) {
                    findViewById<ImageView>(R.id.imageChangeVisibility).visibility = VISIBLE
                } else {
                    findViewById<ImageView>(R.id.imageChangeVisibility).visibility = GONE
                }
            }
        })
        findViewById<ImageView>(R.id.imageChangeVisibility).setOnClickListener { setShowPassword(!showPassword) }
    }

    private fun setShowPassword(showPassword: Boolean) {
        // true shows the characters with plain text input and the closed-eye icon; false combines
        // the text class with the password variation to mask them.
        if (showPassword) {
            findViewById<ImageView>(R.id.imageChangeVisibility).setImageResource(R.drawable.ic_eye_closed)
            findViewById<EditText>(R.id.customEditPassword).getInnerEditText().inputType =
                InputType.TYPE_CLASS_TEXT
        } else {
            findViewById<ImageView>(R.id.imageChangeVisibility).setImageResource(R.drawable.ic_eye)
            findViewById<EditText>(R.id.customEditPassword).getInnerEditText().inputType =
                InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        }
        // Moves the cursor to the end of the current text after the input type is replaced, so the
        // user keeps typing at the end.
        findViewById<EditText>(R.id.customEditPassword).getInnerEditText().setSelection(
            findViewById<EditText>(R.id.customEditPassword).text.length
        )
        // Stored last, after the icon and input type match the new mode.
        this.showPassword = showPassword
    }

    fun setText(text: String?) {
        findViewById<EditText>(R.id.customEditPassword).setText(text)
    }

    fun getText(): String {
        return findViewById<EditText>(R.id.customEditPassword).getText()
    }

    fun getEditText(): EditText {
        return findViewById<EditText>(R.id.customEditPassword)
    }

    /**
     * Returns the same icon whose visibility the text watcher controls.
     */
    fun getPasswordVisibilityChanger(): ImageView {
        return findViewById<ImageView>(R.id.imageChangeVisibility)
    }
}
