/*
 * Small text label whose look is driven by a ChipType. Init reads the type from the XML chipType
 * attribute. Every assignment to chipType re-renders the chip: rounded background, fixed padding,
 * 8sp text, and the type's text and background colors.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.ixvavio.farmaciasapp.core.R

class Chip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleRes:Int = 0) : AppCompatTextView(context, attrs, defStyleRes) {

    var chipType = ChipType.ALERT
        set(value) {
            field = value
            renderType()
        }

    init {
        var typedArray:TypedArray? = null
        try {
            typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.Chip
            )

            // The XML value is used as an index into ChipType. If the attribute is absent, it
            // gives 1, which is ALERT, and 0 gives SUCCESS. An index past the entries gives null
            // and falls back to ALERT. The assignment goes through the setter, so this is what
            // first renders the chip.
            chipType = ChipType.values().getOrNull(
                typedArray.getInt(
                    R.styleable.Chip_chipType,
                    1
                )
            ) ?: ChipType.ALERT

        } finally {
            // The null check covers obtainStyledAttributes throwing before typedArray is set.
            typedArray?.recycle()
        }
    }

    private fun renderType() {
        background = context.getDrawable(R.drawable.card_rounded_corners_8)
        setPadding(getPixelFromDp(8), getPixelFromDp(4), getPixelFromDp(8), getPixelFromDp(4))
        textSize = 8F
        setTextColor(getColor(chipType.textColor))
        setBackgroundTint(chipType.backgroundColor)
    }

    enum class ChipType(
        var textColor: Int,
        var backgroundColor : Int
    ) {
        SUCCESS(R.color.white_text_color, R.color.green_success),
        ALERT(R.color.label_color, R.color.alert)
    }

}
