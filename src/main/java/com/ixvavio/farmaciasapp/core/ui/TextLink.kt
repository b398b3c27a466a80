/*
 * A horizontal LinearLayout that inflates a layout holding a label, an optional left icon and an
 * arrow, and exposes properties that push their values straight into those child views. The init
 * block inflates first and then assigns each property from XML attributes, so every setter runs
 * once at construction and again whenever code changes the property.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixvavio.farmaciasapp.core.R

class TextLink @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int =
                0, defStyleRes: Int = 0
) :
        LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    var text: CharSequence? = null
        set(value) {
            field = value
            findViewById<Label>(R.id.textLink).text = value
        }

    var showArrow = true
        set(value) {
            if (value) findViewById<ImageView>(R.id.arrowLink).visibility = View.VISIBLE
            else findViewById<ImageView>(R.id.arrowLink).visibility = View.GONE
            field = value
        }

    var wrap = false
        set(value) {
            field = value
            // When true the label keeps to one line and is cut with an ellipsis at the end; when
            // false the line limit is raised and truncation removed.
            if (wrap) {
                findViewById<Label>(R.id.textLink).maxLines = 1
                findViewById<Label>(R.id.textLink).ellipsize = TextUtils.TruncateAt.END
            } else {
                findViewById<Label>(R.id.textLink).maxLines = 100
                findViewById<Label>(R.id.textLink).ellipsize = null
            }
        }

    var icon: Drawable? = null
        set(value) {
            // A null drawable hides the icon view but does not clear its image.
            if (value != null) {
                findViewById<ImageView>(R.id.imageIconLeft).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageIconLeft).setImageDrawable(value)
            } else {
                findViewById<ImageView>(R.id.imageIconLeft).visibility = View.GONE
            }
            field = value
        }

    var textSize = 0
        set(value) {
            field = value
            // Zero means no size was given, so the label keeps its layout size; a value such as 14
            // becomes 14sp.
            if (value != 0) {
                findViewById<Label>(R.id.textLink).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            }
        }

    init {
        orientation = HORIZONTAL
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflation must come before the attributes are read, because every setter looks up child
        // views by id.
        inflater.inflate(R.layout.text_link, this)

        var array: TypedArray? = null

        try {
            array = context.obtainStyledAttributes(attrs, R.styleable.TextLink)
            // getText yields null when the attribute is absent, so text falls back to an empty
            // string.
            text = array?.getText(R.styleable.TextLink_android_text) ?: ""
            showArrow = array.getBoolean(R.styleable.TextLink_showArrow, true)
            icon =
                    array.getDrawable(R.styleable.TextLink_icon)
            wrap = array.getBoolean(R.styleable.TextLink_wrap, false)
            textSize = array.getInt(R.styleable.TextLink_textSize, 0)
        } finally {
            // The TypedArray is recycled even if reading an attribute throws.
            array?.recycle()
        }
    }
}
