/*
 * Lays out a horizontal row of TagView children, one for each Tag in tags. Each child gets the
 * direction read from the tagDirection attribute, which defaults to 1. Assigning tags rebuilds the
 * row from scratch.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.LinearLayout

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.Tag

class TagList : LinearLayout {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): this(context, attrs, defStyleAttr,0)
    constructor(
            context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ): super (
            context, attrs, defStyleAttr, defStyleRes
    ) {
        orientation = LinearLayout.HORIZONTAL
        var a: TypedArray? = null
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.TagList)
            direction = a?.getInt(R.styleable.TagList_tagDirection, 1) ?: 1
        } finally {
            a?.recycle()
        }
    }

    /**
     * All initializers run before the constructor body, so the attribute value read there
     * overwrites this 1.
     */
    private var direction = 1

    var tags: List<Tag>? = null
        set(value) {
            field = value
            renderTags()
        }

    /**
     * removeAllViews runs first, so both null and an empty list leave the row empty. Three tags
     * yield three new children in list order.
     */
    private fun renderTags() {
        // reset tags
        removeAllViews()
        tags?.let {
            for (tag in it) {
                val tagView = TagView(context, null, 0, 0)
                tagView.tag = tag
                tagView.direction = direction
                addView(tagView)
            }
            invalidate()
        }
    }
}
