/*
 * A custom LinearLayout inflates a tag row and draws one Tag into it: the label text, text and
 * background tints, an optional left icon, an optional badge count and a left margin. Every public
 * property setter stores its value and then calls renderTag, so each change redraws the view.
 * Nothing is drawn until tag is non-null. The init block reads direction from the tagDirection XML
 * attribute, which already calls renderTag while tag is still null, so that call only invalidates.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.Tag
import kotlinx.android.synthetic.main.row_tag.view.*

class TagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    @Suppress("PrivatePropertyName")
    private val DIRECTION_VERTICAL_VAL = 0
    private val DIRECTION_HORIZONTAL_VAL = 1

    var onTagClicked: ((Tag) -> Unit)? = null

    // Setting null leaves the last drawing in place, because renderTag skips its whole body when
    // there is no tag.
    var tag: Tag? = null
        set(value) {
            field = value
            renderTag()
        }

    // Used only when direction is vertical, as the left margin in dp.
    var tagPaddingLeft = 0
        set(value) {
            field = value
            renderTag()
        }

    var tagSelected = false
        set(value) {
            field = value
            renderTag()
        }

    var direction = DIRECTION_HORIZONTAL_VAL
        set(value) {
            field = value
            renderTag()
        }

    // Left margin in dp, used only when direction is horizontal.
    var tagPaddingLeftHorizontal: Int = 7
        set(value) {
            field = value
            renderTag()
        }

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as the root attaches the inflated children to this view, so the synthetic
        // references used in renderTag resolve.
        inflater.inflate(R.layout.row_tag, this)

        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.TagView)

        try {
            // Falls back to horizontal when the attribute is absent.
            direction = typedArray.getInt(
                R.styleable.TagView_tagDirection,
                DIRECTION_HORIZONTAL_VAL
            )

        } finally {
            // Recycled in finally so the TypedArray is returned even if reading it throws.
            typedArray.recycle()
        }
    }

    private fun renderTag() {
        this.tag?.let { tag ->

            layoutTagContainer.setOnClickListener {
                onTagClicked?.invoke(tag)
            }

            labelTagName.setText(tag.title.toSpanned())

            // Text color order: selectedTextColor when selected, otherwise textColor, otherwise
            // color.
            if (tagSelected) {
                labelTagName.setTextColor(Color.parseColor(tag.selectedTextColor))
            } else {
                if (tag.textColor != null) {
                    labelTagName.setTextColor(Color.parseColor(tag.textColor))
                } else {
                    labelTagName.setTextColor(Color.parseColor(tag.color))
                }
            }

            // A selected tag tints both backgrounds with selectedColor.
            if (tagSelected) {
                val drawable = AppCompatResources.getDrawable(context, R.drawable.tag_background)
                if (drawable != null) {
                    val wrappedDrawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(tag.selectedColor))
                    layoutTag.background = wrappedDrawable
                    layoutTagContainer.background = wrappedDrawable
                }
            } else {

                if (tag.backgroundColor != null) {
                    val drawable = AppCompatResources.getDrawable(context, R.drawable.tag_background)
                    if (drawable != null) {
                        val wrappedDrawable = DrawableCompat.wrap(drawable)
                        DrawableCompat.setTint(
                            wrappedDrawable,
                            Color.parseColor(tag.backgroundColor)
                        )
                        layoutTag.background = wrappedDrawable
                        layoutTagContainer.background = wrappedDrawable
                    }
                } else {
                    // Without backgroundColor, only the inner layout is tinted white, and the
                    // container keeps whatever background it already had.
                    val drawable = AppCompatResources.getDrawable(context, R.drawable.tag_background)
                    if (drawable != null) {
                        val wrappedDrawable = DrawableCompat.wrap(drawable)
                        DrawableCompat.setTint(
                            wrappedDrawable,
                            Color.parseColor("#ffffff")
                        )
                        layoutTag.background = wrappedDrawable
                    }
                }
            }

            // A non-null color replaces the container background set above. For example, a
            // selected tag with color "#ff0000" ends with the inner layout in selectedColor and
            // the container red.
            tag.color?.let {
                val drawable = AppCompatResources.getDrawable(context, R.drawable.tag_background)
                if (drawable != null) {
                    val wrappedDrawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(it))
                    layoutTagContainer.background = wrappedDrawable
                }
            }

            tag.leftIcon?.let {
                imageTag.visibility = View.VISIBLE
                imageTag.setImageResource(it)
            } ?: run {
                imageTag.visibility = View.GONE
            }

            tag.badgeNumber?.let {
                badgeTag.visibility = View.VISIBLE
                badgeTag.number = it
            } ?: run {
                badgeTag.visibility = View.GONE
            }

            // Vertical sets left = tagPaddingLeft dp and right = 7 dp. Horizontal sets only left =
            // tagPaddingLeftHorizontal dp. Any other direction value leaves the margins unchanged.
            if (direction == DIRECTION_VERTICAL_VAL) {
                val layoutParams = layoutTagContainer.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(
                    getPixelFromDp(this, tagPaddingLeft), 0, getPixelFromDp(
                        this,
                        7
                    ), 0
                )
                // Reassigning the params makes the container request a new layout with the changed
                // margins.
                layoutTagContainer.layoutParams = layoutParams
            } else if (direction == DIRECTION_HORIZONTAL_VAL) {
                val layoutParams = layoutTagContainer.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(
                    getPixelFromDp(this, tagPaddingLeftHorizontal), 0, 0, 0
                )
                layoutTagContainer.layoutParams = layoutParams
            }
        }
        invalidate()
    }
}
