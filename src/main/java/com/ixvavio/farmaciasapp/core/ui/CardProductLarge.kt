/*
 * Binds one search offer to a large product card: price and struck-through original price, name,
 * image, discount tag, favorite toggle, delivery info, pharmacy rating and a top-row badge. Each
 * public property's setter stores its value and re-runs only the render functions that read it, so
 * the card redraws piece by piece. Setting product redraws everything except the top row, which is
 * drawn only when viewAddCartItem is set. For that reason, assign product before viewAddCartItem.
 * The init block reads two XML flags through the same setters while product is still null.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.card_product_large.view.*

class CardProductLarge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    // Assigning an offer refreshes the price, favorite, shipping and pharmacy sections, but not
    // the top row.
    var product: SearchOffer? = null
        set(value) {
            field = value
            render()
            renderFavorite()
            renderShipping()
            renderPharmacyInfo()
        }

    var hasFavorite = false
        set(value) {
            field = value
            renderFavorite()
        }
    var showShippingTime = false
        set(value) {
            field = value
            renderShipping()
        }
    var showPharmacy = false
        set(value) {
            field = value
            renderPharmacyInfo()
        }
    var viewAddCartItem = false
        set(value) {
            field = value
            render()
            renderLayoutTopRow()
        }
    // Called with the new state whenever the inner favorite view reports a toggle; it defaults to
    // a no-op.
    var onFavoriteChange: (Boolean) -> Unit = {}

    // Properties are initialized before this block, so the setters called here run while product
    // is null and change no views.
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.card_product_large, this)
        var arr: TypedArray? = null

        try {
            arr = context.obtainStyledAttributes(attrs, R.styleable.CardProductLarge)
            showShippingTime = arr.getBoolean(R.styleable.CardProductLarge_shippingTimeLarge, false)
            showPharmacy = arr.getBoolean(R.styleable.CardProductLarge_hasPharmacyLarge, false)
        } finally {
            // The typed array is recycled even if reading an attribute throws.
            arr?.recycle()
        }
    }

    // Does nothing when product is null; values from a previous offer stay on screen.
    private fun render() {
        product?.let { searchOffer ->
            if (searchOffer.product.isPurchase.orZero() == 0) {
                imgAddItemCart.visibility = View.GONE
            }

            val searchResultOffer = searchOffer.offer

            val priceLayoutConstraintLayoutParams = labelCartItemPrice.layoutParams as ConstraintLayout.LayoutParams

            // Example: priceOriginal 120.0 and price 100.0 shows the struck 120.0 and places the
            // price 4dp below it. With priceOriginal 0.0, or 100.0 against a price of 100.0, the
            // original is hidden and the price sits 24dp under the name.
            if (searchResultOffer.priceOriginal != 0.0 && searchResultOffer.priceOriginal > searchResultOffer.price) {
                labelItemOriginalPrice.visibility = View.VISIBLE
                labelItemOriginalPrice.text = searchResultOffer.priceOriginal.toCurrency()
                labelItemOriginalPrice.paintFlags =
                    labelItemOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                priceLayoutConstraintLayoutParams.topToBottom = R.id.labelItemOriginalPrice
                priceLayoutConstraintLayoutParams.setMargins(
                    0,
                    getPixelFromDp(4),
                    0,
                    0
                )

            } else {
                // INVISIBLE keeps the view's space in the layout, unlike GONE.
                labelItemOriginalPrice.visibility = View.INVISIBLE
                priceLayoutConstraintLayoutParams.topToBottom = R.id.labelCartProductName
                priceLayoutConstraintLayoutParams.setMargins(
                    0,
                    getPixelFromDp(24),
                    0,
                    0
                )
            }

            labelCartItemPrice.text = searchResultOffer.price.toCurrency()
            labelCartProductName.text = searchOffer.product.name
            Picasso.get()
                .load(context.getString(R.string.image_url_product_small, searchOffer.product.id.toString()))
                .into(imageProduct)

            if (searchResultOffer.percentageDiscount > 0) {
                offerDiscountTag.visible()
                offerDiscountTag.text =
                    context.getString(R.string.label_percentage_discount, searchResultOffer.percentageDiscount.toString())
                offerDiscountTag.setTextColor(ContextCompat.getColor(context, R.color.white_color))
            } else {
                offerDiscountTag.gone()
            }
        }
    }

    // Visibility follows hasFavorite even without a product; the state and callback are bound only
    // once a product exists.
    private fun renderFavorite() {
        favorite.visibility = if (hasFavorite) View.VISIBLE else View.GONE
        product?.let { product ->
            favorite.isFavorite = product.product.favorite

            // The lambda reads onFavoriteChange at call time, so replacing that property later
            // still takes effect.
            favorite.onFavoriteChange = {
                onFavoriteChange(it)
            }
        }
    }

    private fun renderPharmacyInfo() {
        // When this condition fails, nothing is reset, so a previously shown rating and name
        // remain.
        if (product != null && showPharmacy) {
            // The text comes from rating_2, but visibility depends only on ranking being non-null.
            labelEvaluated.text = product?.pharmacy?.rating_2
            labelEvaluated.visibility =
                if (product?.pharmacy?.ranking == null) View.GONE else View.VISIBLE
            imageStar.visibility =
                if (product?.pharmacy?.ranking == null) View.GONE else View.VISIBLE
            labelNameStore.text = product?.pharmacy?.name
        }
    }

    private fun renderShipping() {
        // With showShippingTime false, the shipping views are left as they are rather than hidden.
        product?.let { product ->
            if (showShippingTime) {
                labelShippingPrice.visibility = View.VISIBLE
                imageShippingTime.visibility = View.VISIBLE
                labelShippingTime.visibility = View.VISIBLE

                // Only the first shipping entry whose type is "DELIVERY" is used; if none matches,
                // the time text is empty and the price text is null.
                val shipping = product.pharmacy.shippings?.firstOrNull { it.type == "DELIVERY" }
                labelShippingTime.text = shipping?.physicalStockTime?.minutes?.getHourAndDay()?.let { "$it ·" } ?: ""
                if (shipping?.shippingCost == 0.0) {
                    labelShippingPrice.text = context.getString(R.string.label_free_delivery)
                    labelShippingPrice.setTextColor(ContextCompat.getColor(context, R.color.green_success))
                } else {
                    labelShippingPrice.text = shipping?.shippingCost?.toCurrency()
                    labelShippingPrice.setTextColor(ContextCompat.getColor(context, R.color.label_color))
                }

            }
        }
    }

    private fun renderLayoutTopRow() {
        product?.let {
            // The badge is hidden (keeping its space) only when there is no add-to-cart mode and
            // no offer label.
            labelLayoutTopRow.visibility = if (!viewAddCartItem && it.offer.label == null)  View.INVISIBLE else View.VISIBLE
            picker.visibility = if (viewAddCartItem) View.VISIBLE else View.GONE
            imgAddItemCart.visibility = if (product?.product?.isPurchase.orZero() == 0 || viewAddCartItem) View.GONE else View.VISIBLE

            if (viewAddCartItem) {
                // mutate() keeps the tint from reaching other views that share this drawable's
                // state.
                labelLayoutTopRow.background.mutate().setTint(resources.getColor(R.color.green_success))
                labelLayoutTopRow.text = context.getString(R.string.label_add_cart)
            } else if (it.offer.label != null) {
                val searchLabel = it.offer.label!!
                // Color.parseColor throws IllegalArgumentException on strings it cannot parse, so
                // bgColor and textColor must be valid color strings.
                labelLayoutTopRow.background.mutate().setTint(Color.parseColor(searchLabel.bgColor))
                labelLayoutTopRow.setTextColor(Color.parseColor(searchLabel.textColor))
                labelLayoutTopRow.text = searchLabel.text
            }
        }
    }
}
