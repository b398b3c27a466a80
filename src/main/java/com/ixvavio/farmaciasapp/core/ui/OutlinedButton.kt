/*
 * Draws an outlined button from an inflated layout: a text label, optional left and right icons,
 * and a background whose outline color and corner radius follow the button's state. Each public
 * property re-renders its own part in its setter, and init fills them from XML attributes through
 * those setters. All coloring goes through getColor, which switches to gray while the button is
 * disabled, and setEnabled re-applies it. Both the size renderer and the color renderer rebuild
 * the background, since its radius depends on size and its tint on color.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R

class OutlinedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0, defStyleRes: Int = 0)
                                               : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    enum class Size {
        SMALL, MEDIUM, LARGE
    }

    var buttonText: String = ""
        set(value) {
            field = value

            renderText()
        }
    var iconLeft: Drawable? = null
        set(value) {
            field = value

            renderIcon(findViewById<ImageView>(R.id.imageIconLeft), field)
        }
    var iconRight: Drawable? = null
        set(value) {
            field = value

            renderIcon(findViewById<ImageView>(R.id.imageIconRight), field)
        }
    /**
     * Read by getColor as a color int and used directly for the text and the tints; init assigns
     * it the color from XML or the resolved default.
     */
    var buttonColor: Int = R.color.green_2
        set(value) {
            field = value

            renderButtonColor()
        }

    var size: Size = Size.MEDIUM
        set(value) {
            field = value

            renderButtonSize()
        }

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.outlined_button, this)

        // Icons are assigned before buttonColor, so they are first tinted with the initial color
        // and then recolored when the buttonColor setter runs.
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.OutlinedButton)
        try {
            buttonText = attrsArray.getString(R.styleable.OutlinedButton_buttonText) ?: ""
            iconLeft = attrsArray.getDrawable(R.styleable.OutlinedButton_iconLeft)
            iconRight = attrsArray.getDrawable(R.styleable.OutlinedButton_iconRight)
            buttonColor = attrsArray.getColor(R.styleable.OutlinedButton_buttonColor,
                ContextCompat.getColor(context, R.color.green_2))
            // Indexes 0, 1 and 2 map to SMALL, MEDIUM and LARGE. A missing attribute reads as 1,
            // and an out-of-range value such as 5 makes getOrNull return null; both give MEDIUM.
            size = Size.values().getOrNull(attrsArray.getInt(R.styleable.OutlinedButton_size, 1)) ?: Size.MEDIUM
        } finally {
            // Recycled in finally, so the TypedArray is returned even if a setter throws.
            attrsArray.recycle()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Re-renders because getColor depends on isEnabled; without this a disabled button would
        // keep its active color.
        renderButtonColor()
    }

    private fun renderText() {
        findViewById<Label>(R.id.labelText).setText(buttonText)
    }

    private fun renderIcon(imageView: ImageView, drawable: Drawable?) {
        drawable?.let {
            imageView.setVisibility(VISIBLE)
            imageView.setImageDrawable(drawable)
            // Tints with the current color, which renderButtonColor also applies whenever it
            // changes.
            imageView.setColorFilter(getColor(), PorterDuff.Mode.SRC_IN)
        } ?: run {
            // A null drawable hides the image view as GONE, so it takes no space in the layout.
            imageView.setVisibility(GONE)
        }
    }

    /**
     * The starting padding matches MEDIUM, but every branch overwrites it. Example: LARGE gives
     * 12dp top and bottom, 24dp left and right, 16sp text and, through renderBackground, an 8dp
     * corner radius.
     */
    private fun renderButtonSize() {
        renderBackground()

        var paddingVertical = getPixelFromDp(8)
        var paddingHorizontal = getPixelFromDp(16)

        when (size) {
            Size.SMALL -> {
                paddingVertical = getPixelFromDp(6)
                paddingHorizontal = getPixelFromDp(12)

                findViewById<Label>(R.id.labelText).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            }
            Size.MEDIUM -> {
                paddingVertical = getPixelFromDp(8)
                paddingHorizontal = getPixelFromDp(16)

                findViewById<Label>(R.id.labelText).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            }
            Size.LARGE -> {
                paddingVertical = getPixelFromDp(12)
                paddingHorizontal = getPixelFromDp(24)

                findViewById<Label>(R.id.labelText).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
        }

        findViewById<ConstraintLayout>(R.id.outlineButtonLayout).setPadding(paddingHorizontal,
            paddingVertical, paddingHorizontal, paddingVertical)
    }

    private fun renderBackground() {
        // mutate gives this button its own drawable state, so the radius and tint set here do not
        // reach other users of the same resource. A null or non-gradient drawable makes the cast
        // throw.
        val drawable = ContextCompat
            .getDrawable(context, R.drawable.outlined_button_background)?.mutate() as GradientDrawable

        drawable.cornerRadius = when (size) {
            Size.SMALL -> getPixelFromDp(2).toFloat()
            Size.MEDIUM -> getPixelFromDp(4).toFloat()
            Size.LARGE -> getPixelFromDp(8).toFloat()
        }
        drawable.setTint(getColor())
        // The fill is made transparent while the tint carries the color, so the inside of the
        // button stays see-through.
        drawable.setColor(ContextCompat.getColor(context, android.R.color.transparent))

        findViewById<ConstraintLayout>(R.id.outlineButtonLayout).setBackground(drawable)
    }

    private fun renderButtonColor() {
        val color = getColor()

        findViewById<Label>(R.id.labelText).setTextColor(color)
        findViewById<ImageView>(R.id.imageIconLeft).setColorFilter(color)
        findViewById<ImageView>(R.id.imageIconRight).setColorFilter(color)
        renderBackground()
    }

    private fun getColor(): Int {
        // Disabled buttons use label_gray for the text, icons and background, whatever buttonColor
        // holds.
        return if (isEnabled) buttonColor else ContextCompat.getColor(context, R.color.label_gray)
    }

}
