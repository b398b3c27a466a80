/*
 * Combines an inflated TextInputLayout and its inner text field into one reusable input view, set
 * up through XML attributes or its mutable properties. The init block inflates the layout, reads
 * the styleable attributes and assigns each one through the property setters, so their side
 * effects on stroke, background, icons and focus run once at construction. Text goes in through
 * setText, which can format it with the mask and can mute the registered watchers. Text comes out
 * through getText or the search and clear callbacks. A built-in text watcher and the focus
 * listener keep the end icon and paddings in step with the current text and focus.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.transition.TransitionManager
import com.google.android.material.textfield.TextInputLayout
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.utils.orZero
import kotlinx.android.synthetic.main.edit_text.view.*

class EditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    // Called with the current text when the keyboard's search action fires on non-empty text, from
    // the editor action listener set in init.
    var searchListener: ((String) -> Unit)? = null
    var onClickTextButtonListener: ((String) -> Unit)? = null
    // Read only inside addTextWatcher: if it is true at that moment, the letters-only filter
    // replaces the whole filter array, including the length and emoji filters added in init.
    var textOnly: Boolean? = false

    // True greys the box and disables the field; false re-enables it and restores the stroke
    // selector but leaves the background color as it is. The clear icon reads this flag only when
    // setupSearchEndIcon next runs, for example on the next text change.
    var readonly: Boolean = false
        set(value) {
            if (value) {
                this.customInputLayout.setBoxStrokeColor(ContextCompat.getColor(context, R.color.gray_d3))
                this.customInputLayout.boxBackgroundColor =
                    ContextCompat.getColor(context, R.color.light_gray)
                this.customEditText.isEnabled = false
                this.customEditText.clearFocus()
                this.customInputLayout.clearFocus()
            } else {
                this.customEditText.isEnabled = true
                this.customInputLayout.setBoxStrokeColorStateList(
                    AppCompatResources.getColorStateList(context, R.color.selector_stroke_color_input_text)
                )
            }
            field = value
        }
    // Only true has an effect; setting false later does not undo the smaller text, the grey box or
    // the label hint color.
    var isHeader: Boolean = false
        set(value) {
            if (value) {
                this.customEditText.isEnabled = true
                this.customEditText.textSize = 12f
                this.customInputLayout.setBoxStrokeColor(ContextCompat.getColor(context, R.color.gray_d3))
                this.customInputLayout.boxBackgroundColor =
                    ContextCompat.getColor(context, R.color.light_gray)
                setTextInputLayoutHintColor(customInputLayout, context, R.color.label_gray)
            }
            field = value
        }
    // Both cleanable and searchImage re-run setupSearchEndIcon, so the end icon follows the new
    // flag at once.
    var cleanable: Boolean = false
        set(value) {
            field = value
            setupSearchEndIcon()
        }
    var searchImage: Boolean = false
        set(value) {
            field = value
            setupSearchEndIcon()
        }
    // Placeholder shown inside the field only while it has focus, because the focus listener
    // clears it on blur; hint is the floating label on the layout instead.
    var hintEditText: String? = null
    var hint: String = ""
        set(value) {
            this.customInputLayout.hint = value
            field = value
        }
    // A non-null icon is tinted and shown as the layout's start icon. Null only clears the field's
    // compound drawables, so a start icon set earlier stays. The icon also selects the 5dp versus
    // 15dp start padding in updateHintPosition.
    var icon: Drawable? = null
        set(value) {
            field = value
            if (value != null) {
                setDrawableColorFilter()
            } else {
                this.customEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }
    // Pair of a drawable resource id and a click action. It overrides the clear or search end icon
    // until setupSearchEndIcon runs again, which happens on every text change when cleanable or
    // searchImage is set.
    var endIcon: Pair<Int, () -> Unit>? = null
        set(value) {
            field = value
            setupEndIcon(value)
        }

    // False makes both views unfocusable and drops focus; unlike readonly, it leaves isEnabled and
    // the colors untouched.
    var interactive: Boolean = true
        set(value) {
            if (value) {
                this.customEditText.isFocusable = true
                this.customInputLayout.isFocusable = true
            } else {
                this.customEditText.isFocusable = false
                this.customInputLayout.isFocusable = false
                this.customEditText.clearFocus()
                this.customInputLayout.clearFocus()
            }
            field = value
        }

    // Cleared after any editor action and by getTextInputLayoutTopSpace, which adds an extra 5dp
    // only while this is still true.
    var firstFocus = true
    // Watchers registered through addTextWatcher. When triggerWatchers is false, setText detaches
    // and reattaches exactly these, while the internal end-icon watcher stays attached.
    private var watchers = ArrayList<TextWatcher>()
    // Format pattern from the mask attribute; null makes setText write values unformatted.
    private var mask: String? = null

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.edit_text, this)
        // The typed array has to be recycled whatever happens, hence the try/finally.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.EditText)
        try {

            this.hint = attributes.getString(R.styleable.EditText_hint).orEmpty()
            val inputType = attributes.getInt(
                R.styleable.EditText_android_inputType,
                InputType.TYPE_CLASS_TEXT
            )
            val imeOption = attributes.getInt(
                R.styleable.EditText_android_imeOptions,
                EditorInfo.IME_ACTION_DONE
            )
            this.customEditText.inputType = inputType

            this.customEditText.imeOptions = imeOption
            // The setters run in this order, so a field that is both read-only and a header ends
            // up enabled, because isHeader sets isEnabled to true after readonly disabled it.
            this.readonly = attributes.getBoolean(R.styleable.EditText_readonly, false)
            this.isHeader = attributes.getBoolean(R.styleable.EditText_isHeader, false)
            this.cleanable = attributes.getBoolean(R.styleable.EditText_cleanable, false)
            this.searchImage = attributes.getBoolean(R.styleable.EditText_searchImage, false)
            this.interactive = attributes.getBoolean(R.styleable.EditText_interactive, true)
            // Set before the pre-draw listener runs, so the first padding pass already sees
            // whether an icon exists.
            this.icon = attributes.getDrawable(R.styleable.EditText_icon)
            this.mask = attributes.getString(R.styleable.EditText_mask)
            this.hintEditText = attributes.getString(R.styleable.EditText_hintEditText)
            // Defaults to transparent and runs after readonly and isHeader, so it overwrites the
            // light gray background they set.
            customInputLayout.boxBackgroundColor = attributes.getColor(
                R.styleable.EditText_boxBackgroundColor,
                ContextCompat.getColor(context, android.R.color.transparent)
            )

            // A missing attribute or 0 means no length limit. A positive value is appended to the
            // existing filters rather than replacing them.
            val maxLengthFilter = attributes.getInteger(R.styleable.EditText_max_length, 0)
            if (maxLengthFilter > 0) {
                getInnerEditText().filters =
                    getInnerEditText().filters.plus(InputFilter.LengthFilter(maxLengthFilter))
            }

            // Returns true, so every editor action is consumed. Only search and done have
            // behavior; any other action just clears firstFocus.
            getInnerEditText().setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        // An empty search does not call searchListener; focus is requested on this
                        // layout instead.
                        if (getText().isNotEmpty()) {
                            searchListener?.let { it(getText()) }
                        } else {
                            this.requestFocus()
                        }
                    }
                    EditorInfo.IME_ACTION_DONE -> {
                        val inputMethodManager =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
                    }
                }
                this.firstFocus = false
                true
            }
            // Copies the current filters, including any length filter, and appends the emoji
            // filter, so all of them apply.
            val inputFilters = ArrayList<InputFilter>()
            getInnerEditText().filters?.let { inputFilters.addAll(it) }
            inputFilters.add(EmojiExcludeFilter())
            getInnerEditText().filters = inputFilters.toTypedArray()

        } finally {
            attributes.recycle()
        }

        // Waits for the first pre-draw that has a measured height, then removes itself and sets
        // the paddings without animation. Returning false cancels that frame so the view is drawn
        // again with the new padding.
        this.customInputLayout.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (customInputLayout.height > 0) {
                        customInputLayout.viewTreeObserver.removeOnPreDrawListener(this)
                        val hasFocus = customEditText.hasFocus()
                        val hasText = !customEditText.text.isNullOrEmpty()
                        updateHintPosition(hasFocus, hasText, false)
                        return false
                    }
                    return true
                }
            }
        )

        // On every focus change the padding is updated with animation. Gaining focus asks the
        // keyboard to show and puts the inner placeholder in place.
        this.customEditText.setOnFocusChangeListener { _, hasFocus ->
            val hasText = !this.customEditText.text.isNullOrEmpty()
            updateHintPosition(hasFocus, hasText, true)

            if (hasFocus) {
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(
                    this.customEditText,
                    0
                )
                this.customEditText.hint = this.hintEditText
            } else {
                this.customEditText.hint = null
            }
        }

        // This internal watcher keeps the end icon (clear or search) matching the text after every
        // change. It is not in watchers, so setText never mutes it.
        this.customEditText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

                override fun afterTextChanged(p0: Editable?) {
                    setupSearchEndIcon()
                }
            }
        )
    }

    // Each watcher is registered with the field and recorded, so setText can detach it later.
    fun addTextWatcher(listener: TextWatcher) {
        watchers.add(listener)
        this.customEditText.addTextChangedListener(listener)
        if (this.textOnly == true) {
            getInnerEditText().filters = editTextOnly()
        }
    }

    var clearListener: (() -> Unit)? = null

    // Returns an empty string when no mask is set, not the input unchanged.
    fun applyMask(value: String): String {
        return this.mask?.let { value.applyMask(it) } ?: ""
    }

    fun hasMask(): Boolean {
        return this.mask != null
    }

    fun maskLength(): Int {
        return this.mask?.length ?: 0
    }

    // Writes only when the new value differs from the current text. This avoids firing watchers
    // and moving the cursor for no change. With triggerWatchers false, registered watchers are
    // detached around the write. A null value reaches the write branch when the field has text,
    // but value?.let skips it. So null never clears the field: current "abc" with null stays
    // "abc".
    fun setText(value: String?, triggerWatchers: Boolean = true) {
        if (hasMask()) {
            // With a mask, blank input such as "  " clears the field outright instead of being
            // masked.
            if (value?.isBlank() == true) {
                if (!triggerWatchers) {
                    watchers.forEach { this.customEditText.removeTextChangedListener(it) }
                }
                this.customEditText.setText("")

                if (!triggerWatchers) {
                    watchers.forEach { this.customEditText.addTextChangedListener(it) }
                }
                // Puts the cursor at the end of whatever text the field now holds.
                this.customEditText.setSelection(this.customEditText.text?.length.orZero())
            } else if (this.customEditText.text?.toString().orEmpty() != applyMask(value.orEmpty())) {
                if (!triggerWatchers) {
                    watchers.forEach { this.customEditText.removeTextChangedListener(it) }
                }
                value?.let { this.customEditText.setText(applyMask(it)) }

                if (!triggerWatchers) {
                    watchers.forEach { this.customEditText.addTextChangedListener(it) }
                }
                this.customEditText.setSelection(this.customEditText.text?.length.orZero())
                // Only a non-empty value moves the hint to its focused padding; a field that was
                // just cleared keeps its current padding.
                if (value?.length.orZero() > 0) {
                    updateHintPosition()
                }
            }
        } else if (this.customEditText.text?.toString().orEmpty() != value.orEmpty()) {
            if (!triggerWatchers) {
                watchers.forEach { this.customEditText.removeTextChangedListener(it) }
            }
            value?.let { this.customEditText.setText(it) }

            if (!triggerWatchers) {
                watchers.forEach { this.customEditText.addTextChangedListener(it) }
            }
            this.customEditText.setSelection(this.customEditText.text?.length.orZero())
            if (value?.length.orZero() > 0) {
                updateHintPosition()
            }
        }
    }

    private fun setTextInputLayoutHintColor(
        textInputLayout: TextInputLayout,
        context: Context,
        colorIdRes: Int
    ) {
        textInputLayout.setDefaultHintTextColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    colorIdRes
                )
            )
        )
    }

    // Sets the message as the layout's error and turns the hint and stroke red. It also hides the
    // layout's child at index 1 and removes the error icon. Null clears the error and restores the
    // hint and stroke colors.
    fun setErrorWithoutMessage(message: String?) {
        if (message != null) {
            this.customInputLayout.error = message

            setTextInputLayoutHintColor(customInputLayout, context, R.color.error)

            this.customInputLayout.setBoxStrokeColorStateList(
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.error)))

            val end = this.customInputLayout.getChildAt(1)
            end?.visibility = View.GONE

            this.customInputLayout.errorIconDrawable = null
        } else {
            this.customInputLayout.error = null
            setTextInputLayoutHintColor(
                customInputLayout,
                context,
                R.color.selector_stroke_color_input_text
            )
            this.customInputLayout.setBoxStrokeColorStateList(
                AppCompatResources.getColorStateList(context, R.color.selector_stroke_color_input_text)
            )
        }
    }

    fun setErrorIconDrawable(drawable: Drawable?) {
        this.customInputLayout.errorIconDrawable = drawable
    }

    // Unlike setErrorWithoutMessage, keeps the error icon and the hint color but tints the start
    // icon red. Null restores the default tint and the stroke selector.
    fun setError(message: String?) {
        if (message != null) {
            this.customInputLayout.error = message
            setDrawableColorFilter(R.color.error)
            this.customInputLayout.setBoxStrokeColor(ContextCompat.getColor(context, R.color.error))
        } else {
            this.customInputLayout.error = null
            setDrawableColorFilter()
            this.customInputLayout.setBoxStrokeColorStateList(
                AppCompatResources.getColorStateList(
                    context,
                    R.color.selector_stroke_color_input_text
                )
            )

        }
    }

    // Wraps and tints the icon with SRC_IN, which keeps the drawable's alpha shape and replaces
    // its colors with the given color, or with icon_fill_color by default. Does nothing when icon
    // is null.
    private fun setDrawableColorFilter(color: Int? = null) {
        this.icon?.let {
            val wrappedDrawable =
                DrawableCompat.wrap(it)
            DrawableCompat.setTint(
                wrappedDrawable,
                ContextCompat.getColor(context, color ?: R.color.icon_fill_color)
            )
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
            this.customInputLayout.startIconDrawable = wrappedDrawable
        }
    }

    fun getText(): String {
        return "${this.customEditText.text}"
    }

    fun getInnerEditText(): android.widget.EditText {
        return this.customEditText
    }

    // The same as getText() and getInnerEditText(), read as properties.
    val text: String
        @JvmName("text") get() = getText()
    val innerEditText: android.widget.EditText
        @JvmName("innerEditText") get() = getInnerEditText()

    // Does nothing unless cleanable or searchImage is set. The clear icon wins when there is text,
    // the field is not readonly and cleanable is set. Example: with both flags and text "ab" the
    // clear icon shows; after clearing, the search icon shows. The listener is reset to a no-op
    // first, so the search icon has no click action.
    private fun setupSearchEndIcon() {
        if (this.cleanable || this.searchImage) {
            val isClear = getText().length.orZero() > 0 && !this.readonly && this.cleanable
            this.customInputLayout.isEndIconVisible = (isClear || searchImage)
            this.customInputLayout.setEndIconOnClickListener { }
            this.customInputLayout.endIconDrawable = when {
                isClear -> {
                    this.customInputLayout.setEndIconOnClickListener { clearField() }
                    ContextCompat.getDrawable(this.context, R.drawable.ic_clear_text)
                }
                searchImage -> ContextCompat.getDrawable(this.context, R.drawable.ic_search_results)
                else -> null
            }
        }
    }

    // Tint is cleared so the drawable keeps its own colors. Null hides and removes the end icon,
    // including any clear or search icon.
    private fun setupEndIcon(endIcon: Pair<Int, () -> Unit>?) {
        if (endIcon != null) {
            this.customInputLayout.setEndIconOnClickListener { endIcon.second.invoke() }
            this.customInputLayout.isEndIconVisible = true
            this.customInputLayout.setEndIconTintList(null)
            this.customInputLayout.endIconDrawable =
                ContextCompat.getDrawable(this.context, endIcon.first)
        } else {
            this.customInputLayout.isEndIconVisible = false
            this.customInputLayout.endIconDrawable = null
        }
    }

    // Setting empty text fires every watcher, including the internal one that swaps the end icon
    // back. Then clearListener runs and the padding animates for the empty state.
    private fun clearField() {
        this.customEditText?.setText("")
        clearListener?.invoke()
        updateHintPosition(this.customEditText.hasFocus(), false, true)
    }

    // Gives the layout 5dp top and bottom padding. The field gets a start padding of 5dp with an
    // icon or 15dp without, chosen by focus and text. When animate is set, the change goes through
    // a delayed transition on the layout.
    private fun updateHintPosition(hasFocus: Boolean, hasText: Boolean, animate: Boolean) {
        if (animate) {
            TransitionManager.beginDelayedTransition(this.customInputLayout)
        }
        this.customInputLayout.setPadding(
            0,
            getPixelFromDp(this, 5),
            0,
            getPixelFromDp(this, 5)
        )
        val startPadding = if (icon != null) 5 else 15
        if (hasFocus || hasText) {
            this.customEditText.setPadding(
                getPixelFromDp(this, startPadding),
                getPixelFromDp(this, 5),
                getPixelFromDp(this, 15),
                getPixelFromDp(this, 5)
            )
        } else {
            this.customEditText.setPadding(
                getPixelFromDp(this, startPadding),
                getPixelFromDp(this, 5),
                getPixelFromDp(this, 15),
                getPixelFromDp(this, 5)
            )
        }
    }

    // Adds up each view's top offset, walking from the field up through its parents until it
    // reaches the view whose id equals the layout's id. The layout's own top is not counted.
    // Example: field top 10 inside a wrapper with top 20 gives 30, plus 5dp while firstFocus is
    // still true.
    private fun getTextInputLayoutTopSpace(): Int {
        var view: View = this.customEditText
        var textInputLayoutTopSpace = 0
        do {
            textInputLayoutTopSpace += view.top
            view = view.parent as View
        } while (view.id != this.customInputLayout.id)
        if (firstFocus) {
            textInputLayoutTopSpace += getPixelFromDp(this, 5)
        }

        firstFocus = false
        return textInputLayoutTopSpace
    }

    // Treats the field as focused, so the padding uses the focused set, with animation.
    private fun updateHintPosition() {
        updateHintPosition(
            hasFocus = true,
            hasText = !this.customEditText.text.isNullOrEmpty(),
            animate = true
        )
    }

    // Strips everything except letters (including accented ones) and spaces
    private fun editTextOnly(): Array<InputFilter> {
        // The cleaned source replaces the inserted text, so disallowed characters are dropped one
        // by one rather than rejecting the whole insertion.
        return arrayOf(
            InputFilter { source: CharSequence, _: Int, _: Int, _: Spanned, _: Int, _: Int ->
                source.toString().replace("[^a-zA-Z\u00c0-\u00da\u00e0-\u00fa\u00fc\u00dc ]*".toRegex(), "")
            }
        )
    }

    override fun isInEditMode(): Boolean {
        return true
    }

    // Rejects input containing surrogate or symbol characters, which keeps emoji out
    private class EmojiExcludeFilter : InputFilter {
        /**
         * Returning the replaced destination span keeps the old text, so the whole insertion is
         * dropped if any character matches. Returning null accepts the source unchanged. Example:
         * pasting a sentence that contains one emoji inserts nothing.
         */
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return dest.subSequence(dstart, dend)
                }
            }
            return null
        }
    }

    fun isPartOfMask(char: Char) = char == '.' || char == '-' || char == '(' || char == ')' || char == '/' || char == ' ' || char == '*'

}
