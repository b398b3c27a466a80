/*
 * Shows one favorite item as a compact product card with its name and small product image, redrawn
 * whenever product is assigned. It exposes no callbacks.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.FavoriteItem
import com.squareup.picasso.Picasso

class CardComparativeProduct @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.comparative_product, this)
    }

    var product: FavoriteItem? = null
        set(value) {
            field = value
            renderItemList()
        }


    private fun renderItemList() {
        // A null product leaves the previous name and image on screen.
        product?.let {
            findViewById<Label>(R.id.labelProductNameComparative).text = it.name
            // The small image URL is the image_url_product_small resource filled with the item's
            // id.
            Picasso.get()
                .load(context.getString(R.string.image_url_product_small, it.id.toString()))
                .into(findViewById<ImageView>(R.id.imageProductComparative))
        }
    }

}
