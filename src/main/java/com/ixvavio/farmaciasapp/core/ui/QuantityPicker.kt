/*
 * A quantity stepper view. Its constructor reads three XML attributes, inflates its layout, wires
 * the buttons and draws the first state. Setting minValue, maxValue or currentValue calls render.
 * render resets the buttons to enabled and green, then re-applies the limit states: grey, disabled
 * increment plus a max message at or above max, and grey, disabled decrement at or below min. The
 * buttons never change currentValue themselves. They call onIncrement or onDecrement, and the
 * value only moves if that callback assigns currentValue, which redraws.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R

class QuantityPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    var minValue:Int = 0
        set(minValue) {
            field = minValue
            render()
        }

    var maxValue: Int = 999
        set(maxValue) {
            field = maxValue
            render()
        }

    var currentValue: Int = 0
        set(currentValue) {
            field = currentValue
            render()
        }

    var textSizeNumber:Float =12f
        set(textSizeNumber){
            field = textSizeNumber
            findViewById<Label>(R.id.labelCurrentQuantity).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNumber)
        }

    /**
     * These run on button taps. Nothing here changes currentValue for them.
     */
    var onIncrement:()->Unit = {}
    var onDecrement:()->Unit = {}

    /**
     * When true and currentValue is at or below minValue, render hides the decrement button and
     * shows the delete button in its place.
     */
    private var deletable:Boolean =false

    private var iconSize = 0
    private var pickerHeight = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.QuantityPicker).run {
            try {
                deletable = getBoolean(R.styleable.QuantityPicker_deletable, false)
                // The fallback values 16 and 40 are taken as raw pixels, not dp.
                iconSize = getDimensionPixelSize(R.styleable.QuantityPicker_iconsSize, 16)
                pickerHeight = getDimensionPixelSize(R.styleable.QuantityPicker_pickerHeight, 40)
            } finally {
                // Recycling in finally returns the TypedArray even if a read throws.
                recycle()

            }
        }
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        layoutInflater.inflate(R.layout.quantity_picker, this)
        // Both calls need the inflated children, so they must follow inflate.
        setupButtons()
        render()
    }


    private fun setupButtons() {
        // Delete fires the same onDecrement callback as the decrement button.
        findViewById<ImageView>(R.id.buttonDelete).setOnClickListener {
            onDecrement()
        }

        findViewById<ImageView>(R.id.buttonDecrement).setOnClickListener {
            // render redraws with the value as it is before the callback runs.
            render()
            onDecrement()
        }
        findViewById<ImageView>(R.id.buttonIncrement).setOnClickListener {
            // At the limit, onIncrement is skipped and the max state is re-applied.
            if (currentValue >= maxValue)
                resolveQuantityPickerStateMaxValueReached()
            else
                onIncrement()

        }

    }



    private fun render() {
        findViewById<Label>(R.id.labelCurrentQuantity).setText(currentValue.toString())

        // Everything is reset to enabled and green first. The limit checks further down then
        // disable what applies; reversing the order would undo them.
        findViewById<ImageView>(R.id.buttonDecrement).run {
            isEnabled = true
        }
        findViewById<ImageView>(R.id.buttonIncrement).run {
            isEnabled = true
        }
        findViewById<ImageView>(R.id.buttonDecrement).setColorFilter(
            ContextCompat.getColor(context, R.color.green_2)
        )
        findViewById<ImageView>(R.id.buttonIncrement).setColorFilter(
            ContextCompat.getColor(context, R.color.green_2)
        )
        findViewById<LinearLayout>(R.id.containerPickerQuantity).run {
            setBackgroundResource(R.drawable.quantity_picker_background)
        }
        findViewById<Label>(R.id.labelCurrentQuantity).setTextColor(Color.parseColor("#4B4B4B"))
        // For example, with deletable true, minValue 0 and currentValue 0, decrement is GONE and
        // delete becomes VISIBLE. With deletable false, decrement always shows and delete is
        // hidden.
        findViewById<ImageView>(R.id.buttonDecrement).visibility= if(!deletable || currentValue > minValue)  View.VISIBLE else View.GONE


        findViewById<ImageView>(R.id.buttonDelete).visibility = if(findViewById<ImageView>(R.id.buttonDecrement).visibility==View.VISIBLE) View.GONE else View.VISIBLE

        findViewById<LinearLayout>(R.id.containerMessageMaxQuantity).run {
            visibility = if(currentValue < maxValue) View.GONE else View.VISIBLE
        }

        // If minValue equals maxValue, both limit states apply at once.
        if (currentValue >= maxValue)
            resolveQuantityPickerStateMaxValueReached()

        if (currentValue <= minValue)
            resolveQuantityPickerStateMinValueReached()

        // Sizes are written into the existing layout params from the inflated layout.
        findViewById<ImageView>(R.id.buttonDecrement).run {
            layoutParams.height = iconSize
            layoutParams.width = iconSize
        }

        findViewById<ImageView>(R.id.buttonIncrement).run {
            layoutParams.height = iconSize
            layoutParams.width = iconSize
        }

        findViewById<ImageView>(R.id.buttonDelete).run {
            layoutParams.height = iconSize
            layoutParams.width = iconSize
        }

        findViewById<LinearLayout>(R.id.containerPickerQuantity).run {
            // Only the height is set; the width keeps its layout value.
            layoutParams.height = pickerHeight
        }
    }

    private fun resolveQuantityPickerStateMinValueReached() {
        findViewById<ImageView>(R.id.buttonDecrement).run {
            isEnabled = false
        }
        findViewById<ImageView>(R.id.buttonDecrement).setColorFilter(
            ContextCompat.getColor(
                context,
                R.color.gray_d3
            )
        )
    }

    /**
     * This is public, so callers can force the max state. render resets the background, so the
     * next render clears it unless currentValue is still at or above maxValue.
     */
    fun resolveQuantityPickerStateMaxValueReached() {
        findViewById<ImageView>(R.id.buttonIncrement).run {
            isEnabled = false
        }
        findViewById<ImageView>(R.id.buttonIncrement).setColorFilter(
            ContextCompat.getColor(
                context,
                R.color.gray_d3
            )
        )
        findViewById<LinearLayout>(R.id.containerPickerQuantity).run {
            setBackgroundResource(R.drawable.quantity_picker_max_background)
        }
    }
}
