/*
 * Vertical LinearLayout that inflates the flat_action_bar layout into itself. When the caller
 * gives no style resource, it uses ActionBarStyle as the default.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.ixvavio.farmaciasapp.core.R

/*
 * Options view internal navigation
 */
class FlatActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0,
                                              defStyleRes: Int = R.style.ActionBarStyle)
    : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        // Orientation is set in code before inflating, so any orientation set in XML is
        // overridden.
        orientation = VERTICAL
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.flat_action_bar, this)
    }
}
