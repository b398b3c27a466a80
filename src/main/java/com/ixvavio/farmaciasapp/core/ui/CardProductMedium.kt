/*
 * A ConstraintLayout card that inflates card_product_medium into itself and fills it from a
 * ComparativeViewProduct. Setting either product or viewAddCartItem re-runs both render, which
 * draws the image, name, price and card background, and renderLayoutTopRow, which sets the badge
 * and the picker and cart-icon visibility. The two properties can therefore be set in any order.
 * Until product is non-null, nothing is drawn.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.ComparativeViewProduct
import com.squareup.picasso.Picasso

class CardProductMedium @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.card_product_medium, this)
        // Runs before product is assigned, so product is still null here and this call draws
        // nothing.
        render()
    }

    var product : ComparativeViewProduct? = null
        set(value) {
            field = value
            render()
            renderLayoutTopRow()
        }

    var viewAddCartItem: Boolean = false
        set(value) {
            field = value
            render()
            renderLayoutTopRow()
        }

    private fun render() {
        product?.let {
            Picasso.get()
                .load(context.getString(R.string.image_url_product_small, it.product?.id?.toString()))
                .into(findViewById<ImageView>(R.id.imgLogoProduct))

            findViewById<Label>(R.id.labelItemName).text = it.product?.name
            findViewById<Label>(R.id.labelItemPrice).text = it.offer?.price?.toCurrency()

            // In add-to-cart mode the card gets the selected background; otherwise it gets the
            // white one.
            if (viewAddCartItem) {
                findViewById<CardView>(R.id.itemCard).background = ContextCompat.getDrawable(context, R.drawable.card_background_selected)
            } else {
                findViewById<CardView>(R.id.itemCard).background = ContextCompat.getDrawable(context, R.drawable.card_background_white)
            }
        }
    }

    private fun renderLayoutTopRow() {
        product?.let {
            findViewById<Label>(R.id.labelLayoutTopRow).visibility = if (it.offer?.label != null) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // The quantity picker and the add-to-cart icon are shown in opposite modes, so only
            // one of them can be visible at a time.
            findViewById<QuantityPickerRectangle>(R.id.picker).visibility = if (viewAddCartItem) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // A null isPurchase counts as 0 through orZero. For example, with isPurchase = 1 and
            // viewAddCartItem = false the icon is visible, but with viewAddCartItem = true it is
            // gone.
            findViewById<ImageView>(R.id.imgAddItemCart).visibility = if (product?.product?.isPurchase.orZero() != 0 && !viewAddCartItem) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // Inside this block, it refers to the offer label, not to the product.
            it.offer?.label?.let {
                // mutate() keeps the tint on this view's own drawable, so other views sharing the
                // same drawable are not tinted. parseColor throws IllegalArgumentException when
                // bgColor or textColor is not a colour string it can parse.
                findViewById<Label>(R.id.labelLayoutTopRow).background.mutate().setTint(Color.parseColor(it.bgColor))
                findViewById<Label>(R.id.labelLayoutTopRow).setTextColor(Color.parseColor(it.textColor))
                findViewById<Label>(R.id.labelLayoutTopRow).text = it.text
            }
        }
    }
}
