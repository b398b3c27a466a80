/*
 * A heart toggle that works like Favorite, but it inflates a layout into this ConstraintLayout and
 * swaps the icon on the child imgHeart. It reads only the isFavorite attribute and applies no
 * tint. A tap flips the state, redraws the heart, then notifies onFavoriteChange.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R

class FavoriteWithBorder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    var isFavorite: Boolean = false
        set(value) {
            field = value
            render()
        }

    var onFavoriteChange: (isFavorite: Boolean) -> Unit = {}

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // This must run before any render, because the isFavorite assignment below redraws and
        // looks up imgHeart.
        inflater.inflate(R.layout.favorite, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Favorite)

        try {
            isFavorite = typedArray.getBoolean(R.styleable.Favorite_isFavorite, false)
        } finally {
            typedArray.recycle()
        }

        // The listener gets the updated value: if the state was false, it becomes true and true is
        // passed.
        setOnClickListener {
            isFavorite = !isFavorite
            onFavoriteChange(isFavorite)
        }

        render()
    }

    private fun render() {
        val drawableRes = if (isFavorite) R.drawable.ic_heart_fill else R.drawable.ic_heart
        this.findViewById<ImageView>(R.id.imgHeart).setImageDrawable(
            ContextCompat.getDrawable(context, drawableRes)
        )
    }
}
