/*
 * A small badge view that shows a count and chooses its size and background by the count's range.
 * Setting number writes the text, then picks dimensions and a drawable. Above 99 it uses a 31x19
 * rectangle with the plus_99 text, 1 to 9 uses 24x22 with badge_red_background, and 10 to 99 uses
 * a 27x21 rectangle. Zero or below only switches to the plain background and keeps the current
 * size.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R

class Badge @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    var textColor: Int? = null
        set(value) {
            field = value
            // The value is passed through getColor before setTextColor, so callers pass what
            // getColor accepts, as init does with R.color.white_color.
            if(value != null) findViewById<Label>(R.id.labelBadgeNumber).setTextColor(getColor(value))
        }
    var number: Int? = null
        set(value) {
            field = value
            // Null leaves the text, size and background as they were. The three sized branches
            // write to layoutParams, so layoutParams must already be set before number gets a
            // value of 1 or more.
            if(value != null) {
                findViewById<Label>(R.id.labelBadgeNumber).text = if (value > 99) context.getString(R.string.plus_99) else "$value"
                when {
                    value > 99 -> {
                        layoutParams.width = getPixelFromDp(31)
                        layoutParams.height = getPixelFromDp(19)
                        innerBadgeLayout.setBackgroundResource(R.drawable.badge_red_rectangle_background)
                    }
                    value in 1..9 -> {
                        layoutParams.width = getPixelFromDp(24)
                        layoutParams.height = getPixelFromDp(22)
                        findViewById<RelativeLayout>(R.id.badgeContainerLayout).setBackgroundResource(R.drawable.badge_red_background)
                    }
                    value in 10..99 -> {
                        layoutParams.width = getPixelFromDp(27)
                        layoutParams.height = getPixelFromDp(21)
                        innerBadgeLayout.setBackgroundResource(R.drawable.badge_red_rectangle_background)
                    }
                    else -> {
                        innerBadgeLayout.setBackgroundResource(R.drawable.badge_background)
                    }
                }
            }
        }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.badge, this)
        textColor = R.color.white_color
    }


    private fun setBadgePadding(padding: Int){
        findViewById<RelativeLayout>(R.id.badgeContainerLayout).setPadding(padding, padding, padding, padding)
    }

    val innerBadgeLayout: RelativeLayout
        get() = findViewById(R.id.badgeContainerLayout)

    /**
     * Red round background (true) or the plain one (false); a later number may restyle it.
     */
    fun setRedBackground(red: Boolean) {
        innerBadgeLayout.setBackgroundResource(if (red) R.drawable.badge_red_background else R.drawable.badge_background)
    }
}
