/*
 * Text label that limits its title to two lines with an ellipsis and, once laid out, shows an
 * arrow that toggles between the truncated and the full text. Setting title triggers render, which
 * applies the line limit and rebuilds the arrow. Clicks flip opened and animate through rotateView
 * and expand or collapse, using truncatedHeight as the collapsed size.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.ixvavio.farmaciasapp.core.R
import kotlinx.android.synthetic.main.expandable_label.view.*

class ExpandableLabel
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    var opened: Boolean = false

    var title: String? = null
        set(value) {
            field = value
            render()
        }

    // Holds the label's measured height, taken just before a click expands it. It stays 0 when the
    // label starts opened and has not been clicked.
    var truncatedHeight = 0

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.expandable_label, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLabel)
        try {
            title = typedArray.getString(R.styleable.ExpandableLabel_titleLabel)
            // Title is read first, so the first render uses opened as false: an opened label
            // shows its whole text here.
            opened = typedArray.getBoolean(R.styleable.ExpandableLabel_openedLabel, false)
            if (opened) labelExpandableLabelTitle.maxLines = Int.MAX_VALUE
        } finally {
            typedArray.recycle()
        }
    }

    private fun render() {
        labelExpandableLabelTitle.text = title
        labelExpandableLabelTitle.isVerticalScrollBarEnabled = false
        resolveTextEllipsizeVisibility()
        // The TextView's layout is null until it has been measured, so a title set before the
        // first layout pass leaves the arrow untouched.
        val layout = labelExpandableLabelTitle.layout
        if (layout != null) {
            imageExpandableLabelArrow.setImageResource(android.R.color.transparent)
            imageExpandableLabelArrow.visibility = View.GONE
            imageExpandableLabelArrow.setOnClickListener { }
            // The arrow is reset to hidden with a no-op click first. It is shown only when the
            // laid-out text differs from title or the label is opened.
            if (layout.text.toString() != title || opened) {
                imageExpandableLabelArrow.visibility = View.VISIBLE
                imageExpandableLabelArrow.setImageResource(R.drawable.ic_arrow_up)
                imageExpandableLabelArrow.setOnClickListener {
                    opened = !opened
                    resolveTextEllipsizeVisibility(true)
                }
            }
        }
    }

    private fun resolveTextEllipsizeVisibility(clicked: Boolean = false) {
        if (opened) {
            // Read before maxLines is lifted, so it records the two-line height that collapse
            // later returns to.
            if (clicked) truncatedHeight = expandableLabel.measuredHeight
            labelExpandableLabelTitle.maxLines = Int.MAX_VALUE
            val view = imageExpandableLabelArrow
            view.rotateView(0.0f, 180.0f)
            this.expand(truncatedHeight)
        } else {
            labelExpandableLabelTitle.maxLines = 2
            labelExpandableLabelTitle.ellipsize = TextUtils.TruncateAt.END
            // Rotation and collapse happen only on click, so rendering a closed label just
            // reapplies the two-line limit.
            if (clicked) {
                val view = imageExpandableLabelArrow
                view.rotateView(180.0f, 0.0f)
                this.collapse(truncatedHeight)
            }
        }
    }
}
