/*
 * Button defaulting to DefaultGrayButtonStyle, used when neither the layout nor defStyleAttr
 * supplies a value.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.ixvavio.farmaciasapp.core.R

class DefaultGrayButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr:Int = 0, defStyleRes: Int = R.style.DefaultGrayButtonStyle
) : Button(context, attrs, defStyleAttr, defStyleRes) {
}
