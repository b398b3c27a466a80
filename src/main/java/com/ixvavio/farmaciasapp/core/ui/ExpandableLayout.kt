/*
 * Collapsible section with an optional start icon, a title and an HTML description loaded into a
 * web view. Every property setter calls render, which rebinds all views from the current fields.
 * As a result, init renders three times and each change reloads the description HTML. A tap on the
 * header calls onClose or onOpen for the current state and then flips opened, whose setter renders
 * again.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.ixvavio.farmaciasapp.core.R
import kotlinx.android.synthetic.main.expandable_layout.view.*

class ExpandableLayout
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    // A null id hides the start image; any other value is shown as a drawable resource.
    var resIcon: Int? = null
        set(value) {
            field = value
            render()
        }

    var title: String? = null
        set(value) {
            field = value
            render()
        }

    var description: String? = null
        set(value) {
            field = value
            render()
        }

    var opened: Boolean = false
        set(value) {
            field = value
            render()
        }

    // Both callbacks are optional. They run before opened flips, so inside them opened still holds
    // the state being left.
    var onClose: (() -> Unit)? = null
        set(value) {
            field = value
            render()
        }

    var onOpen: (() -> Unit)? = null
        set(value) {
            field = value
            render()
        }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.expandable_layout, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout)
        try {
            title = typedArray.getString(R.styleable.ExpandableLayout_title)
            description = typedArray.getString(R.styleable.ExpandableLayout_description)
            opened = typedArray.getBoolean(R.styleable.ExpandableLayout_opened, false)
        } finally {
            typedArray.recycle()
        }
    }

    private fun render() {
        resIcon?.let {
            imageStartExpandableLayout.visibility = View.VISIBLE
            imageStartExpandableLayout.setImageResource(it)
        } ?: run {
            imageStartExpandableLayout.visibility = View.GONE
        }
        labelExpandableLayoutTitle.text = title?.toSpanned()
        labelExpandableLayoutDescription.isVerticalScrollBarEnabled = false
        // description is placed in the body unescaped, so its markup renders, and a null value
        // leaves the body empty.
        labelExpandableLayoutDescription.loadDataWithBaseURL(
                null, "<html>\n" +
                "<head></head>\n" +
                "<body style=\"text-align:justify;background-color: #F9F9F9;\">\n" +
                "${description ?: ""}</body>\n" +
                "</html>", "text/html", "utf-8", null)
        // When opened, the description is shown with an up arrow. When closed, the description is
        // removed from layout with GONE and a down arrow is shown.
        if (opened) {
            labelExpandableLayoutDescription.visibility = View.VISIBLE
            imageExpandableLayout.setImageResource(R.drawable.ic_arrow_up)
        } else {
            labelExpandableLayoutDescription.visibility = View.GONE
            imageExpandableLayout.setImageResource(R.drawable.ic_arrow_down)
        }
        // The listener is replaced on each render; toggling opened triggers the next render, which
        // sets the listener again.
        buttonLayoutExpandable.setOnClickListener {
            if (opened) {
                onClose?.invoke()
            } else {
                onOpen?.invoke()
            }
            opened = !opened
        }
    }
}
