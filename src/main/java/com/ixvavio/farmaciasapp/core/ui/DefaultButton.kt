/*
 * Button whose default style is DefaultButtonStyle; JvmOverloads lets layouts and code use shorter
 * constructors.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.ixvavio.farmaciasapp.core.R

class DefaultButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr:Int = 0, defStyleRes: Int = R.style.DefaultButtonStyle
) : Button(context, attrs, defStyleAttr, defStyleRes) {
}
