/*
 * A Button whose default style is PrimaryButtonStyle, used when no style attribute resolves from
 * the theme.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.ixvavio.farmaciasapp.core.R

class PrimaryButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.PrimaryButtonStyle,
) : Button(context, attrs, defStyleAttr, defStyleRes) {
}
