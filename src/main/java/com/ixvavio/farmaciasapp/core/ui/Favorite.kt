/*
 * A heart-shaped toggle image: a tap flips the favorite state, redraws the heart, then reports the
 * new state to a listener. The state can come from XML attributes or from code, and every
 * assignment to isFavorite redraws the icon. The unfilled heart is tinted with a color that can be
 * set in XML.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.ixvavio.farmaciasapp.core.R

class Favorite @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Setting this from code redraws the heart but does not call onFavoriteChange; only a tap
     * does.
     */
    var isFavorite: Boolean = false
        set(value) {
            field = value
            render()
        }

    var onFavoriteChange: (isFavorite: Boolean) -> Unit = {}

    /**
     * Set before init runs, so the redraw caused by the isFavorite assignment inside the try block
     * still uses gray; the final render call in init applies the color read from XML.
     */
    private var uncheckedColor: Int = ContextCompat.getColor(context, R.color.label_gray)

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Favorite)

        try {
            isFavorite = typedArray.getBoolean(R.styleable.Favorite_isFavorite, false)
            uncheckedColor = typedArray.getColor(
                R.styleable.Favorite_uncheckedColor,
                ContextCompat.getColor(context, R.color.label_gray)
            )
        } finally {
            typedArray.recycle()
        }

        setOnClickListener {
            isFavorite = !isFavorite
            onFavoriteChange(isFavorite)
        }

        render()
    }

    private fun render() {
        val drawable = if (isFavorite) {
            ContextCompat.getDrawable(context, R.drawable.ic_heart_fill)
        } else {
            ContextCompat.getDrawable(context, R.drawable.ic_heart).apply {
                // SRC_IN replaces the icon's colors with uncheckedColor and keeps its alpha
                // outline.
                this?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    uncheckedColor, BlendModeCompat.SRC_IN
                )
            }
        }

        setImageDrawable(drawable)
    }
}
