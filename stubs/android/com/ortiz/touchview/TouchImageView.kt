// A plain stand-in for TouchImageView (an ImageView that zooms and pans by touch), because the
// library is not served. The app only shows images in it, so it is a plain ImageView.
package com.ortiz.touchview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle)
