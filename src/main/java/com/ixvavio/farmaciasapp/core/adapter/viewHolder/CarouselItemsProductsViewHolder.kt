/*
 * Fills a carousel product card and turns its add button and quantity picker into cart requests.
 * Each cart action first calls onChangeCart with the bound position and then the matching listener
 * method, so the owner learns which row changed before the request goes out. Quantity limits are
 * set only when the product already has a cart item with stock above zero. Without a cart item,
 * viewAddCartItem is cleared.
 */
package com.ixvavio.farmaciasapp.core.adapter.viewHolder

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.CarouselItemsAdapter
import com.ixvavio.farmaciasapp.core.ui.CardProduct
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.QuantityPicker
import com.ixvavio.farmaciasapp.core.ui.toCurrency

class CarouselItemsProductsViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView)
{
    /**
     * Row-position callback that the owner assigns; it does nothing until then.
     */
    var onChangeCart: (Int) -> Unit = {}

    fun bind(bindItem: CarouselItemsAdapter.Products,
             listener: CarouselItemsAdapter.AdapterListener,
             isFromPharmacy: Boolean = false,
             position: Int) {
        val searchOffer = bindItem.offers
        val pharmacyId = searchOffer.pharmacy.id

        itemView.apply {
            findViewById<CardProduct>(R.id.cardProduct).product = searchOffer
            // Shipping time and pharmacy logo are hidden when isFromPharmacy is true.
            findViewById<CardProduct>(R.id.cardProduct).showShippingTime = !isFromPharmacy
            findViewById<CardProduct>(R.id.cardProduct).showPharmacyLogo = !isFromPharmacy

            setOnClickListener {
                listener.onProductClicked(
                    product = searchOffer,
                    displayName = bindItem.displayName
                )
            }

            findViewById<CardProduct>(R.id.cardProduct).findViewById<ImageView>(R.id.imageAddProductCart).setOnClickListener {
                // A request goes out only when the product is not yet in the cart, but
                // viewAddCartItem is set to true either way.
                if (bindItem.cartItem == null) {
                    onChangeCart(position)
                    listener.onAddProductClicked(searchOffer, pharmacyId, bindItem.displayName)
                }
                findViewById<CardProduct>(R.id.cardProduct).viewAddCartItem = true
            }

            bindItem.cartItem?.let { cartItem ->
                if (cartItem.stock > 0) {
                    // The original price is struck through only when it differs from the current
                    // cart price.
                    if (cartItem.priceOriginal != cartItem.price) {
                        cartItem.priceOriginal.let {
                            val labelCartItemOriginalPrice = findViewById<Label>(R.id.labelCartItemOriginalPrice)
                            labelCartItemOriginalPrice.text = it.toCurrency()
                            labelCartItemOriginalPrice.paintFlags = labelCartItemOriginalPrice.paintFlags or
                                    Paint.STRIKE_THRU_TEXT_FLAG
                        }
                    }

                    // The picker range runs from 1 to the stock, so stock 5 with quantity 2 gives
                    // 1..5 with 2 shown.
                    findViewById<QuantityPicker>(R.id.quantityPicker).minValue = 1
                    findViewById<QuantityPicker>(R.id.quantityPicker).maxValue = cartItem.stock
                    findViewById<QuantityPicker>(R.id.quantityPicker).currentValue = cartItem.quantity
                    findViewById<CardProduct>(R.id.cardProduct).viewAddCartItem = cartItem.quantity > 0

                    // The quantity comes from the bound cart item, so decrementing from 2 requests
                    // 1. The request is skipped if bindItem.cartItem is null when clicked.
                    findViewById<QuantityPicker>(R.id.quantityPicker).onDecrement = {
                        val quantity = cartItem.quantity
                        bindItem.cartItem?.let {
                            onChangeCart(position)
                            listener.onChangeItemQuantity(it, pharmacyId, quantity - 1)
                        }
                    }

                    findViewById<QuantityPicker>(R.id.quantityPicker).onIncrement = {
                        onChangeCart(position)
                        listener.onChangeItemQuantity(cartItem, pharmacyId, cartItem.quantity + 1)
                    }
                }
            } ?: run {
                findViewById<CardProduct>(R.id.cardProduct).viewAddCartItem = false

            }
            // Animates the card label only when the item asks for it.
            if (bindItem.labelAnimation) findViewById<CardProduct>(R.id.cardProduct).animateLabel()
        }
    }

}
