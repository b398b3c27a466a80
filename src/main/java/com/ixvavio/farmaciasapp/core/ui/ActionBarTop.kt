/*
 * A ConstraintLayout top bar that inflates action_bar_top into itself and exposes the title, back
 * callback and arrow visibility as properties. Each setter pushes its value straight into the
 * matching inflated view. The arrow's click listener is installed once and calls whatever
 * arrowBack holds when it is tapped.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvavio.farmaciasapp.core.R

class ActionBarTop @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Initial values do not run the setters, so no view lookup happens before init has inflated
     * the layout.
     */
    var title: String = ""
        set(value) {
            field = value
            findViewById<Label>(R.id.labelTitleActionBar)
                .text = value
        }

    /**
     * The default is a no-op, so a tap on the arrow before a callback is assigned does nothing.
     */
    var arrowBack: (() -> Unit) = {}
        set(value) {
            field = value
            renderBackArrow()
        }

    var isVisibilityArrow: Boolean = true
        set(value) {
            field = value
            findViewById<ImageView>(R.id.imageLeftArrowActionBar)
                .visibility = if (isVisibilityArrow) VISIBLE else GONE
        }

    init {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.action_bar_top, this)

        // The listener reads arrowBack on each click, so reassigning the callback alone would
        // suffice without re-registering.
        renderBackArrow()

    }

    private fun renderBackArrow() {
        findViewById<ImageView>(R.id.imageLeftArrowActionBar).setOnClickListener {
            arrowBack()
        }
    }

}
