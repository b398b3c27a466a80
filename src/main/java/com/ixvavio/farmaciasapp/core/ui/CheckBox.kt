/*
 * A custom checkbox in which a clickable container toggles checked, and checked shows or hides the
 * selector layout. The initial state comes from the checked XML attribute. It is read once in
 * init, after inflation, because the setter needs the selector view to exist.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R

class CheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The false initializer sets the field directly without running this setter. Only later
     * assignments show or hide the selector.
     */
    var checked = false
        set(value) {
            if(value)
                findViewById<RelativeLayout>(R.id.layoutCheckboxSelector).visibility = View.VISIBLE
            else
                findViewById<RelativeLayout>(R.id.layoutCheckboxSelector).visibility = View.GONE
            field = value
        }

    /**
     * This is called only from user clicks, never when checked is assigned in code.
     */
    var onCheckChanged: ((checked: Boolean) -> Unit)? = null

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.checkbox, this)
        var typedArray: TypedArray? = null
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBox)
            // With null attrs or no checked attribute, this falls back to false.
            checked = typedArray?.getBoolean(R.styleable.CheckBox_checked, false) == true
        } finally {
            // Recycling in finally releases the typed array even if reading the attribute throws.
            typedArray?.recycle()
        }
        findViewById<RelativeLayout>(R.id.layoutCheckbox).setOnClickListener {
            // Toggling runs the setter first, so the selector is updated before the listener sees
            // the new value.
            checked = !checked
            onCheckChanged?.invoke(checked)
        }
    }
}
