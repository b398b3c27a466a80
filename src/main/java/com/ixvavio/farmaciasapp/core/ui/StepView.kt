/*
 * Displays a step indicator inflated from step_view and configured from XML. The android:src
 * attribute sets the custom icon, and the completed attribute picks which of two layouts is shown.
 * The attributes are read once in the constructor. setCompleted is private, so nothing outside the
 * class can change the state afterwards.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R

class StepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.step_view, this)

        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.StepView)
        try {
            // The icon is replaced only when a drawable is given; otherwise the layout's own image
            // stays.
            styledAttrs?.getDrawable(R.styleable.StepView_android_src)?.also {
                findViewById<ImageView>(R.id.customIconImage).setImageDrawable(it)
            }
            // completed defaults to false when the attribute is absent.
            setCompleted(styledAttrs?.getBoolean(R.styleable.StepView_completed , false)!!)
        }
        finally {
            // recycle runs in finally, so the TypedArray is released even if reading an attribute
            // throws.
            styledAttrs?.recycle()
        }
    }

    private var completed = false
    /**
     * After each call, exactly one of layoutStep and layoutStepCompleted is visible.
     */
    private fun setCompleted(value: Boolean) {
        if (value) {
            findViewById<RelativeLayout>(R.id.layoutStep).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layoutStepCompleted).visibility = View.VISIBLE
        }
        else {
            findViewById<RelativeLayout>(R.id.layoutStep).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layoutStepCompleted).visibility = View.GONE
        }

        completed = value
    }
}
