/*
 * Compound view that inflates R.layout.email_button into itself; the @JvmOverloads constructor
 * lets it be built from code or XML, with EmailButtonStyle as its default style resource.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.ixvavio.farmaciasapp.core.R

class EmailButton
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = R.style.EmailButtonStyle
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.email_button, this)
    }
}
