/*
 * A RelativeLayout that inflates a tooltip frame with up and down arrow containers and an inner
 * area, then fills that area with a layout chosen by attribute. Properties set in init from XML
 * attributes pick which arrow shows, shift both arrows sideways and supply the inner layout id.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R

class Tooltip @JvmOverloads constructor( 
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {


    var arrowDirection = -1
        set(value) {
            // Only 0 (up) and 1 (down) change visibility; any other value is stored but leaves
            // both arrows as they were.
            if (value == 0) {
                // Up arrow
                findViewById<RelativeLayout>(R.id.layoutImageArrowUp).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layoutImageArrowDown).visibility = View.GONE
            } else if (value == 1) {
                // Down arrow
                findViewById<RelativeLayout>(R.id.layoutImageArrowUp).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layoutImageArrowDown).visibility = View.VISIBLE
            }
            field = value
        }

    private var layoutId = -1
        set(value) {
            if (value != -1) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflating against the inner container without attaching gives the view that
                // container's layout params before addView places it.
                val viewInner = inflater.inflate(value, findViewById<RelativeLayout>(R.id.layoutInnerTooltip), false)
                findViewById<RelativeLayout>(R.id.layoutInnerTooltip).addView(viewInner)
            }
            field = value
        }

    var arrowOffset = 0
        set(value) {
            // The offset is in dp, converted through getPixelFromDp, and applied to both arrows so
            // whichever one is visible is shifted.
            findViewById<RelativeLayout>(R.id.layoutImageArrowUp).translationX = getPixelFromDp(this, value).toFloat()
            findViewById<RelativeLayout>(R.id.layoutImageArrowDown).translationX = getPixelFromDp(this, value).toFloat()
            field = value
        }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.tooltip, this)

        var array: TypedArray? = null

        try {
            array = context.obtainStyledAttributes(attrs, R.styleable.Tooltip)
            array?.let {
                // Without the attribute the direction defaults to 0, showing the up arrow.
                arrowDirection = it.getInt(R.styleable.Tooltip_arrowDirection, 0)
            }
            layoutId = array.getResourceId(R.styleable.Tooltip_layoutId, -1)
            arrowOffset = array.getInt(R.styleable.Tooltip_arrowOffset, 0)
        } finally {
            array?.recycle()
        }
    }
}
