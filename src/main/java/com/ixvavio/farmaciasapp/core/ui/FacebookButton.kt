/*
 * A RelativeLayout that inflates the facebook_button layout into itself when constructed, falling
 * back to FacebookButtonStyle as its default style resource when no other style resource is
 * passed.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.core.R

class FacebookButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = R.style.FacebookButtonStyle) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as root attaches the inflated views as children.
        inflater.inflate(R.layout.facebook_button, this)
    }
}
