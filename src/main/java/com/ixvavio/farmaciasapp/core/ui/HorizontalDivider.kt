/*
 * Inflates a divider layout, then sizes and paints it from the dividerHeight and dividerDrawable
 * XML attributes. The height is read as an integer, passed through getPixelFromDp and written back
 * onto the inner layout's params.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R

class HorizontalDivider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.horizontal_divider, this)

        var ta: TypedArray? = null
        try {
            ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalDivider)
            val layoutParams = findViewById<RelativeLayout>(R.id.layoutHorizontalDivider).layoutParams

            // When dividerHeight is absent, the value 1 is used before the conversion.
            layoutParams.height = getPixelFromDp(this, ta.getInt(R.styleable.HorizontalDivider_dividerHeight, 1))
            // The params are reassigned rather than only edited, so the inner layout takes the new
            // height.
            findViewById<RelativeLayout>(R.id.layoutHorizontalDivider).layoutParams = layoutParams

            val dividerDrawable = ta.getDrawable(R.styleable.HorizontalDivider_dividerDrawable)

            // Without a dividerDrawable, the background from the inflated layout stays.
            if(dividerDrawable != null) {
                findViewById<RelativeLayout>(R.id.layoutHorizontalDivider).background = dividerDrawable
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading an attribute
            // throws.
            ta?.recycle()
        }
    }
}
