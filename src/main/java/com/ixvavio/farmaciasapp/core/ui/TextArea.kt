/*
 * A compound text field that inflates its own layout (an outlined input layout wrapping an edit
 * text, plus a left icon and a clear button) and configures it from XML attributes in the init
 * block. Property setters such as readonly, cleanable, interactive, icon and maxLength write
 * straight through to the child views. A text watcher and the clear button keep the clear icon's
 * visibility in step with the text. setText can apply the mask and can detach the watchers
 * registered through addTextWatcher while it writes. updateHintPosition sets the edit text's
 * padding from focus and text, and shares the firstFocus flag with the editor action listener and
 * textInputLayoutTopSpace.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.utils.orZero
import kotlinx.android.synthetic.main.edit_text_area.view.*

class TextArea @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    var hint: String = ""
        set(value) {
            // The initializer does not call this setter, so the child views are only touched once
            // init assigns hint after inflating the layout.
            customInputLayout.hint = value
            field = value
        }
    var readonly: Boolean = false
        set(value) {
            // Read-only disables both views, drops their focus and greys the box. Setting it back
            // to false re-enables them and restores the stroke colour.
            if (value) {
                customInputLayout.boxStrokeColor = ContextCompat.getColor(context, R.color.gray_d3)
                customInputLayout.boxBackgroundColor = ContextCompat.getColor(context, R.color.light_gray)
                customInputLayout.isEnabled = false
                customEditText.isEnabled = false
                customEditText.isFocusable = false
                customInputLayout.isFocusable = false
                customEditText.clearFocus()
                customInputLayout.clearFocus()
            } else {
                customInputLayout.boxStrokeColor = ContextCompat.getColor(context, R.color.edittext_backgroud)
                customInputLayout.isEnabled = true
                customEditText.isEnabled = true
                customEditText.isFocusable = true
                customInputLayout.isFocusable = true
            }
            field = value
        }

    var cleanable: Boolean = false
        set(value) {
            // This checks the text only at the moment of assignment. Later edits are handled by
            // the watcher in init, which also hides the button while readonly is true.
            if (value && customEditText.text.toString().isNotEmpty()) {
                imageClearField.visibility = View.VISIBLE
            } else {
                imageClearField.visibility = View.GONE
            }
            field = value
        }
    var interactive: Boolean = true
        set(value) {
            // Unlike readonly, this changes only focusability and focus. The enabled state and the
            // colours stay as they are.
            if (value) {
                customEditText.isFocusable = true
                customInputLayout.isFocusable = true
            } else {
                customEditText.isFocusable = false
                customInputLayout.isFocusable = false
                customEditText.clearFocus()
                customInputLayout.clearFocus()
            }
            field = value
        }
    var icon: Drawable? = null
        set(value) {
            // The icon also changes updateHintPosition's start padding: 5dp with an icon, 15dp
            // without.
            if (value != null) {
                imageIconLeft.visibility = View.VISIBLE
                imageIconLeft.setImageDrawable(value)
            } else {
                imageIconLeft.visibility = View.GONE
            }
            field = value
        }
    var maxLength: Int = 0
        set(value) {
            // Each positive value appends a new LengthFilter to the existing filters. For example,
            // assigning 10 and then 5 leaves both filters in place. Zero or a negative value adds
            // nothing.
            if (value > 0) {
                customEditText.filters += InputFilter.LengthFilter(value)
            }
            field = value
        }
    // Set only from the XML attribute. A non-null value sends setText down the masking branch.
    private var mask: String? = null

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.edit_text_area, this)
        // Every property assignment below runs its setter, so it must come after the inflate call
        // that creates customInputLayout and customEditText.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditText)
        try {
            hint = typedArray.getString(R.styleable.EditText_hint) ?: ""
            // If the attributes are absent, the field falls back to plain text input with a Done
            // action.
            val inputType = typedArray.getInt(R.styleable.EditText_android_inputType, InputType.TYPE_CLASS_TEXT)
            val imeOptions = typedArray.getInt(R.styleable.EditText_android_imeOptions, EditorInfo.IME_ACTION_DONE)

            customEditText.inputType = inputType
            customEditText.imeOptions = imeOptions

            readonly = typedArray.getBoolean(R.styleable.EditText_readonly, false)
            cleanable = typedArray.getBoolean(R.styleable.EditText_cleanable, false)
            interactive = typedArray.getBoolean(R.styleable.EditText_interactive, true)
            icon = typedArray.getDrawable(R.styleable.EditText_icon)
            mask = typedArray.getString(R.styleable.EditText_mask)
            maxLength = typedArray.getInteger(R.styleable.EditText_max_length, 0)
            customInputLayout.setBoxBackgroundColor(
                typedArray.getColor(
                    R.styleable.EditText_boxBackgroundColor,
                    ContextCompat.getColor(context, android.R.color.transparent)
                )
            )

            // A search action passes the current text to searchListener. Returning false leaves
            // the action unconsumed, so the default IME handling still runs. Any action also
            // clears firstFocus, so later unfocused padding omits the extra 5dp.
            getInnerEditText().setOnEditorActionListener { view, code, event ->
                if (code == EditorInfo.IME_ACTION_SEARCH) {
                    searchListener?.invoke(getText())
                }
                firstFocus = false
                return@setOnEditorActionListener false
            }

        } finally {
            // Runs in finally so the TypedArray is returned even if a setter throws.
            typedArray.recycle()
        }

        customInputLayout.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Child top offsets are 0 until layout, so the padding is computed only once the
                // input layout has a height. Returning false then cancels that one frame so the
                // padded layout is drawn instead. After that the listener removes itself.
                return if (customInputLayout.height > 0) {
                    customInputLayout.viewTreeObserver.removeOnPreDrawListener(this)
                    updateHintPosition(customEditText.hasFocus(), customEditText?.text?.isNotEmpty() == true)
                    false
                } else {
                    true
                }
            }
        })

        // Gaining or losing focus animates the padding change, and gaining focus also asks for the
        // soft keyboard.
        customEditText.setOnFocusChangeListener { view, focus ->
            updateHintPosition(focus, customEditText?.text?.isNotEmpty() == true, true)

            if (focus) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(customEditText, 0)
            }
        }

        // This watcher is not kept in the watchers list, so it still runs when setText is called
        // with triggerWatchers set to false.
        customEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val length = p0?.toString()?.length ?: 0

                if (length > 0 && !readonly && cleanable) {
                    imageClearField.visibility = View.VISIBLE
                } else {
                    imageClearField.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        imageClearField?.setOnClickListener {
            // Emptying the text fires the watchers, which hide the button again. The padding is
            // then animated as if the field were empty.
            customEditText?.setText("")
            clearListener?.invoke()
            updateHintPosition(customEditText.hasFocus(), false, true)
        }
    }

    fun getText() = customEditText.text.toString()
    fun getInnerEditText() = customEditText

    // The same as getText() and getInnerEditText(), read as properties.
    val text: String
        // JvmName keeps the property getters from clashing on the JVM with the getText() and
        // getInnerEditText() functions.
        @JvmName("text") get() = getText()
    val innerEditText: android.widget.EditText
        @JvmName("innerEditText") get() = getInnerEditText()

    // These and the properties declared after them are initialized after the init block, because
    // Kotlin runs initializers in declaration order. Init must therefore not call setText or
    // addTextWatcher.
    var clearListener: (()->Unit)? = null
    var searchListener: ((String)->Unit)? = null

    fun hasMask() = mask != null
    fun maskLength() = mask?.length ?: 0
    private fun applyMask(text: String) =
        mask?.let { text.applyMask(it) } ?: ""
    private val watchers = ArrayList<TextWatcher>()
    // The field is written only when its current content differs from the target, which is the
    // masked form when a mask is set. For example, with no mask and "abc" shown, setText("abc")
    // does nothing and fires no watcher. A null text never writes to the field in either branch.
    // With triggerWatchers false, only the listeners added through addTextWatcher are detached
    // during the write and then re-attached.
    fun setText(text: String?, triggerWatchers: Boolean = true) {
        if (hasMask()) {
            if (text?.isBlank() == true) {
                if (!triggerWatchers) {
                    watchers.forEach {
                        customEditText.removeTextChangedListener(it)
                    }
                }
                customEditText.setText("")
                if (!triggerWatchers) {
                    watchers.forEach {
                        customEditText.addTextChangedListener(it)
                    }
                }
                // Moves the cursor to the end of whatever text is now in the field.
                customEditText.setSelection(customEditText.text?.length.orZero())
            } else if ((customEditText?.text?.toString()
                    ?: "") != (applyMask(text ?: ""))
            ) {
                if (!triggerWatchers) {
                    watchers.forEach {
                        customEditText.removeTextChangedListener(it)
                    }
                }
                text?.let {
                    customEditText.setText(applyMask(it))
                }
                if (!triggerWatchers) {
                    watchers.forEach {
                        customEditText.addTextChangedListener(it)
                    }
                }
                customEditText.setSelection(customEditText.text?.length.orZero())
                // Non-empty text gets the focused-style padding, with animation.
                if ((text?.length ?: 0) > 0) {
                    updateHintPosition()
                }
            }
        } else if ((customEditText?.text?.toString() ?: "") != (text ?: "")) {
            if (!triggerWatchers) {
                watchers.forEach {
                    customEditText.removeTextChangedListener(it)
                }
            }
            text?.let {
                customEditText.setText(text)
            }
            if (!triggerWatchers) {
                watchers.forEach {
                    customEditText.addTextChangedListener(it)
                }
            }
            customEditText.setSelection(customEditText.text?.length.orZero())
            if ((text?.length ?: 0) > 0) {
                updateHintPosition()
            }
        }
    }

    // Only watchers registered here can be suspended by setText.
    fun addTextWatcher(listener: TextWatcher) {
        watchers.add(listener)
        customEditText.addTextChangedListener(listener)
    }

    // Stays true until the first editor action or the first read of textInputLayoutTopSpace.
    var firstFocus = true
    private fun updateHintPosition(hasFocus: Boolean, hasText: Boolean, animate: Boolean = false) {
        if (animate) {
            TransitionManager.beginDelayedTransition(customInputLayout)
        }

        customInputLayout.setPadding(0, getPixelFromDp(5), 0, getPixelFromDp(5))

        // The value is in dp. For example, 15 with no icon becomes getPixelFromDp(15) on the start
        // side.
        val startPadding = if (icon != null) 5 else 15

        // Focus or text gives a 5dp top padding. Otherwise the top padding equals
        // textInputLayoutTopSpace.
        if (hasFocus || hasText) {
            customEditText.setPadding(getPixelFromDp(startPadding), getPixelFromDp(5), getPixelFromDp(15), getPixelFromDp(5))
        } else {
            customEditText.setPadding(getPixelFromDp(startPadding), getPixelFromDp(5), getPixelFromDp(15), textInputLayoutTopSpace)
        }
    }

    // Sum of the top offsets from the edit text up to the input layout
    private val textInputLayoutTopSpace: Int
        get() {
            // The sum includes the edit text's top and each intermediate parent's top, but not the
            // input layout's own. For example, an edit text at top 10 inside a parent at top 20
            // gives 30. The edit text must be a descendant of the input layout.
            var next = customEditText as View
            var topSpace = 0
            do {
                topSpace += next.top
                next = next.parent as View
            } while (next.id != customInputLayout.id)
            val space = topSpace + if (firstFocus) getPixelFromDp(5) else 0
            // Reading this getter has a side effect: only the first read adds the extra 5dp.
            firstFocus = false
            return space
        }

    private fun updateHintPosition() {
        // Always uses the focused padding regardless of the real focus state.
        updateHintPosition(true, customEditText?.text?.isNotEmpty() == true, true)
    }
    override fun isInEditMode(): Boolean {
        // Every instance reports edit mode, including at runtime, so any code that checks
        // isInEditMode takes its edit-mode path.
        return true
    }

    // True only for the seven characters listed (. - ( ) / space *). For example, '-' gives true
    // and '5' gives false.
    fun isPartOfMask(c: Char) =
        c == '.' || c == '-' || c == '(' || c == ')' || c == '/' || c == ' ' || c == '*'
}
