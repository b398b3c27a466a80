/*
 * Wraps a platform switch in a clickable layout and keeps checked in step with it, starting from
 * the checked XML attribute. A tap on the outer layout flips checked and then calls onCheckChanged
 * with the new value.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.ixvavio.farmaciasapp.core.R

class Switch: RelativeLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    /**
     * Only the click listener invokes this; setting checked in code does not.
     */
    var onCheckChanged: ((Boolean) -> Unit)? = null
    /**
     * The setter needs the inflated layout. The false initializer writes the field directly and
     * does not run the setter.
     */
    var checked: Boolean = false
        set(value) {
            findViewById<android.widget.Switch>(R.id.layoutSwitchMainSelector).isChecked = value
            field = value
        }

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int,
            defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.switch_main, this)

        var a: TypedArray? = null
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.Switch)
            checked = a != null && a.getBoolean(R.styleable.Switch_checked, false)
        } finally {
            a?.recycle()
        }

        findViewById<RelativeLayout>(R.id.layoutSwitchMain).setOnClickListener {
            checked = !checked
            onCheckChanged?.invoke(checked)
        }
    }
}
