/*
 * Shows a clamped integer with plus and minus buttons. It keeps the value inside an inclusive
 * range: every assignment to currentValue is clamped and then re-rendered, and setting a new range
 * re-clamps the current value. render first resets all widgets and then disables each button whose
 * end of the range has been reached. Its clicks change the value themselves and then report the
 * clamped result and the action to onChangeCurrentValue.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.ixvavio.farmaciasapp.core.R

class QuantitySelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleArray: Int = 0
) :
    ConstraintLayout(context, attrs, defStyle, defStyleArray) {

    /**
     * The default 0..0 keeps every clamped value at 0 until setRange is called.
     */
    private var range = IntRange(0, 0)
        set(value) {
            field = value
            // Re-apply the current value so it is clamped to the new range
            currentValue = currentValue
        }

    private var buttonsColor = R.color.label_color

    /**
     * The initializer skips the setter, so Int.MIN_VALUE stays unclamped until the first
     * assignment.
     */
    var currentValue: Int = Int.MIN_VALUE
        set(value) {
            field = verifyCurrentValueLimits(value)
            render()
        }

    var onChangeCurrentValue: ((Int, SelectorActions) -> Unit) = { _, _ -> }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.quantity_selector, this)

        var attributes: TypedArray? = null
        try {
            attributes = context.obtainStyledAttributes(attrs, R.styleable.QuantitySelector)
            // Stored as a resource id and resolved with ContextCompat on each render.
            buttonsColor =
                attributes.getResourceId(R.styleable.QuantitySelector_buttonsColor, R.color.label_color)
        } finally {
            attributes?.recycle()
        }

        // Runs after buttonsColor is read, because initialState tints with it.
        render()
        setupButtons()
    }

    /**
     * start equal to end is accepted; start 5 and end 2 throws IllegalArgumentException before the
     * range changes.
     */
    fun setRange(start: Int, end: Int) {
        verifyRangeAsc(start, end)
        range = IntRange(start, end)
    }

    private fun render() {
        initialState()
        verifyMinValue()
        verifyMaxValue()
    }

    private fun setupButtons() {
        findViewById<ImageView>(R.id.imageViewAdd).setOnClickListener {
            // Goes through the clamping setter. With range 0..3 and value 3, 4 clamps back to 3,
            // and INCREASE is still reported with 3.
            this.currentValue += 1
            onChangeCurrentValue(currentValue, SelectorActions.INCREASE)
        }

        findViewById<ImageView>(R.id.imageViewMinus).setOnClickListener {
            this.currentValue -= 1
            onChangeCurrentValue(currentValue, SelectorActions.DECREASE)
        }
    }

    private fun initialState() {
        findViewById<Label>(R.id.labelQuantity).text = currentValue.toString()
        findViewById<ImageView>(R.id.imageViewInfo).visibility = GONE
        findViewById<Label>(R.id.labelQuantityMax).visibility = GONE
        findViewById<ImageView>(R.id.imageViewMinus).isEnabled = true
        findViewById<ImageView>(R.id.imageViewAdd).isEnabled = true
        findViewById<ConstraintLayout>(R.id.containerSelector).isSelected = false
        findViewById<ImageView>(R.id.imageViewMinus).setColorFilter(
            ContextCompat.getColor(context, buttonsColor),
            PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageView>(R.id.imageViewAdd).setColorFilter(
            ContextCompat.getColor(context, buttonsColor),
            PorterDuff.Mode.SRC_IN
        )
    }

    private fun verifyMinValue() {
        // Equality is enough because the setter keeps the value inside the range. With a range
        // such as 2..2, this check and the maximum check both disable their buttons.
        if (currentValue == range.first) {
            findViewById<ImageView>(R.id.imageViewMinus).isEnabled = false
            findViewById<ImageView>(R.id.imageViewMinus).setColorFilter(
                ContextCompat.getColor(context, R.color.gray_d3),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    private fun verifyMaxValue() {
        if (currentValue == range.last) {
            findViewById<ImageView>(R.id.imageViewAdd).isEnabled = false
            findViewById<ImageView>(R.id.imageViewAdd).setColorFilter(
                ContextCompat.getColor(context, R.color.gray_d3),
                PorterDuff.Mode.SRC_IN
            )
            // Reaching the maximum also marks the container selected and shows the info icon and
            // the max label, which initialState hides again on the next render.
            findViewById<ConstraintLayout>(R.id.containerSelector).isSelected = true
            findViewById<ImageView>(R.id.imageViewInfo).visibility = VISIBLE
            findViewById<Label>(R.id.labelQuantityMax).visibility = VISIBLE
        }
    }

    private fun verifyCurrentValueLimits(value: Int): Int {
        return when {
            // Example: for range 1..5, 0 becomes 1, 8 becomes 5, and 3 stays 3.
            value < range.first -> range.first
            value > range.last -> range.last
            else -> value
        }
    }

    private fun verifyRangeAsc(start: Int, end: Int) {
        if (start > end) throw IllegalArgumentException("this interval must be ascendant [$start - $end]")
    }

}
