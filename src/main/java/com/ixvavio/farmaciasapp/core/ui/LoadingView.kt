/*
 * A loading overlay that starts hidden; callers show it by changing its visibility, and while
 * visible its inflated layoutProgressScreen takes every touch.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R
import kotlinx.android.synthetic.main.loading_view.view.*

class LoadingView@JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        // Hidden from construction, so a layout can include it without it showing.
        visibility = View.GONE

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.loading_view, this)

        layoutProgressScreen.setOnClickListener(null)
        // Consumes all touches so the views underneath can't be reached while loading
        layoutProgressScreen.setOnTouchListener { p0, p1 -> true }
    }
}
