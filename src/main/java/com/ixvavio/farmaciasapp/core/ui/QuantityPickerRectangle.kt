/*
 * Draws a quantity picker that shows currentValue but never changes it itself: its buttons only
 * call onIncrement or onDecrement, and the owner is expected to assign the new currentValue.
 * Assigning minValue, maxValue or currentValue calls render, which first resets every button,
 * color and background to the default look and then applies the minimum and maximum states on top.
 * The deletable and iconsSize attributes are read before the layout is inflated and before the
 * first render, because render uses both.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.ixvavio.farmaciasapp.core.R

class QuantityPickerRectangle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleArray: Int = 0
) : RelativeLayout(context, attrs, defStyle, defStyleArray)  {

    /**
     * Size passed to getPixelFromDp for all three buttons; it is read from the iconsSize
     * attribute, which defaults to 16.
     */
    private var iconSize = 0
    /**
     * When true, the delete button replaces the decrement button at the minimum; it is only set
     * from the deletable attribute.
     */
    private var deletable = false
    var minValue = 0
        set(value) {
            field = value
            render()
        }
    var maxValue = 999
        set(value) {
            field = value
            render()
        }
    /**
     * The default of 0 is set without going through the setter, so render runs here only when the
     * owner assigns a value.
     */
    var currentValue = 0
        set(value) {
            field = value
            render()
        }
    /**
     * Only an assignment reaches the label; the initial 12 is never pushed to it by this class.
     */
    var textSizeNumber = 12f
        set(value) {
            field = value
            findViewById<Label>(R.id.labelCurrentQuantity).setTextSize(TypedValue.COMPLEX_UNIT_SP, field)
        }
    var onIncrement: () -> Unit = {}
    var onDecrement: () -> Unit = {}

    init {
        var attributes: TypedArray? = null
        try {
            attributes = context.obtainStyledAttributes(attrs, R.styleable.QuantityPicker)
            deletable = attributes.getBoolean(R.styleable.QuantityPicker_deletable, false)
            iconSize = attributes.getInteger(R.styleable.QuantityPicker_iconsSize, 16)
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws; the
            // null check covers a failure in obtainStyledAttributes itself.
            attributes?.recycle()
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.quantity_picker_rectangle, this)
        setupButtons()
        render()
    }

    private fun setupButtons() {
        // Delete also reports a decrement, so the owner tells a removal apart only by the value it
        // holds.
        findViewById<ImageView>(R.id.buttonDelete).setOnClickListener {
            onDecrement()
        }

        findViewById<ImageView>(R.id.buttonDecrement).setOnClickListener {
            // No bound check is made here; at or below the minimum render has already disabled
            // this button.
            render()
            onDecrement()
        }

        findViewById<ImageView>(R.id.buttonIncrement).setOnClickListener {
            // At or past the maximum the callback is skipped and the max state is applied again;
            // otherwise the owner decides the new value.
            if (currentValue >= maxValue) {
                resolveQuantityPickerStateMaxValueReached()
            } else {
                onIncrement()
            }
        }
    }

    /**
     * Must reset before applying limits, because the limit helpers only disable and gray, and
     * never restore. For example, with min 1, max 3 and current 3, increment is grayed and the max
     * background is set; after current becomes 2, the reset makes it active again.
     */
    private fun render() {
        findViewById<Label>(R.id.labelCurrentQuantity).text = currentValue.toString()
        findViewById<ImageView>(R.id.buttonDecrement).isEnabled = true
        findViewById<ImageView>(R.id.buttonIncrement).isEnabled = true
        findViewById<ImageView>(R.id.buttonDecrement).setColorFilter(
            ContextCompat.getColor(context, R.color.label_color)
        )
        findViewById<ImageView>(R.id.buttonIncrement).setColorFilter(
            ContextCompat.getColor(context, R.color.label_color)
        )
        findViewById<LinearLayout>(R.id.containerPickerQuantity).setBackgroundResource(R.drawable.quantity_picker_rectangle_background)
        findViewById<Label>(R.id.labelCurrentQuantity).setTextColor(Color.parseColor("#4B4B4B"))

        // At the minimum, a deletable picker swaps the decrement button for the delete button
        findViewById<ImageView>(R.id.buttonDecrement).visibility =
            if (deletable && currentValue <= minValue) GONE else VISIBLE

        // Exactly one of the two buttons is visible: for deletable, min 0 and current 0, decrement
        // is GONE and delete shows.
        findViewById<ImageView>(R.id.buttonDelete).visibility =
            if (findViewById<ImageView>(R.id.buttonDecrement).visibility == VISIBLE) GONE else VISIBLE

        if (currentValue >= maxValue) {
            resolveQuantityPickerStateMaxValueReached()
        }

        // Runs even when decrement is hidden, and both limits apply together when minValue equals
        // maxValue.
        if (currentValue <= minValue) {
            resolveQuantityPickerStateMinValueReached()
        }

        // Sizes are written after the visibility changes and on every render, including for hidden
        // buttons.
        findViewById<ImageView>(R.id.buttonDecrement).layoutParams.height = getPixelFromDp(this, iconSize)
        findViewById<ImageView>(R.id.buttonDecrement).layoutParams.width = getPixelFromDp(this, iconSize)
        findViewById<ImageView>(R.id.buttonIncrement).layoutParams.height = getPixelFromDp(this, iconSize)
        findViewById<ImageView>(R.id.buttonIncrement).layoutParams.width = getPixelFromDp(this, iconSize)
        findViewById<ImageView>(R.id.buttonDelete).layoutParams.height = getPixelFromDp(this, iconSize)
        findViewById<ImageView>(R.id.buttonDelete).layoutParams.width = getPixelFromDp(this, iconSize)
    }

    private fun resolveQuantityPickerStateMinValueReached() {
        findViewById<ImageView>(R.id.buttonDecrement).isEnabled = false
        findViewById<ImageView>(R.id.buttonDecrement).setColorFilter(
            ContextCompat.getColor(context, R.color.gray)
        )
    }

    private fun resolveQuantityPickerStateMaxValueReached() {
        findViewById<ImageView>(R.id.buttonIncrement).isEnabled = false
        findViewById<ImageView>(R.id.buttonIncrement).setColorFilter(
            ContextCompat.getColor(context, R.color.gray)
        )
        findViewById<LinearLayout>(R.id.containerPickerQuantity).setBackgroundResource(R.drawable.quantity_picker_rectangle_max_background)
    }

}
