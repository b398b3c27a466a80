/*
 * A TextView that takes its size, color and font weight from custom attributes, applied once in
 * init, with R.style.Label as the default style.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.ixvavio.farmaciasapp.core.R

class Label@JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = R.style.Label)
    : TextView(context, attrs, defStyleAttr, defStyleRes) {

    var fontWeight: Int = 400
        set(value) {
            field = value
            // Only 400, 500, 600 and 700 pick their own Montserrat face; any other weight falls
            // back to the regular one.
            typeface = ResourcesCompat.getFont(context, when (value) {
                400 -> R.font.montserrat_regular
                500 -> R.font.montserrat_medium
                600 -> R.font.montserrat_semi_bold
                700 -> R.font.montserrat_bold
                else -> R.font.montserrat_regular
            })
        }

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.Label)
        try {
            // text_type is read as a whole number and used as the size in sp, 16 when absent.
            val textSize = attributes.getInt(R.styleable.Label_text_type, 16)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())

            val textMode = attributes.getInt(R.styleable.Label_text_mode, 0)
            // text_mode 0, also the default, picks label_color; any other value picks
            // label_color_light.
            setTextColor(getColor(if (textMode == 0) R.color.label_color else R.color.label_color_light))

            // Each later call overrides the earlier one: android:textColor beats text_mode, and
            // colorStateList beats both. android:textColor applies only when it is set.
            val colorAttr = attributes.getInt(R.styleable.Label_android_textColor, -1)
            if (attributes.hasValue(R.styleable.Label_android_textColor)) setTextColor(colorAttr)
            val colorStateList =attributes.getColorStateList(R.styleable.Label_colorStateList)
            if (colorStateList != null) setTextColor(colorStateList)

            // Assigning through the property runs its setter, so the typeface is applied here too.
            fontWeight = attributes.getInt(R.styleable.Label_textFontWeight, 400)
        } finally {
            attributes.recycle()
        }
    }
}
