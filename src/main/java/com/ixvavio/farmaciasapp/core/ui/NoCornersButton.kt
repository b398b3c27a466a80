/*
 * A Button that passes NoCornersButtonStyle as its default style resource, so instances created
 * without other styling take that style.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.ixvavio.farmaciasapp.core.R

class NoCornersButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.NoCornersButtonStyle
) : Button(context, attrs, defStyleAttr, defStyleRes)
