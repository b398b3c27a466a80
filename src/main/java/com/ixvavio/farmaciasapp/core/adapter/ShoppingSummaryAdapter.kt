/*
 * Builds an order summary with one row per pharmacy cart. Setting shoppingCart turns each cart
 * into a row item. Each row shows the pharmacy name, the subtotal, and either a shipping price or
 * a free-delivery badge, and it nests a ShoppingSummaryItemsAdapter listing that cart's products.
 * shoppingCartInfo chooses whether pickup or delivery totals apply. Its setter redraws all rows,
 * so it may be set before or after shoppingCart.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo

import kotlin.math.roundToInt

class ShoppingSummaryAdapter: RecyclerView.Adapter<ShoppingSummaryViewHolder>() {

    /**
     * Private: only the shoppingCart setter fills it, and every assignment redraws the whole list.
     */
    private var items : List<ShoppingSummaryAdapterItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * A null cart or null carts leaves an empty list, so getItemCount returns 0.
     */
    var shoppingCart : ShoppingCart? = null
        set(value) {
            field = value
            val list = mutableListOf<ShoppingSummaryAdapterItem>()
                value?.carts?.forEach { cart ->
                    list.add(ShoppingSummaryAdapterItem(type = ShoppingSummaryAdapterType.SHOP_CART_PHARMACY_SUMMARY, cart = cart))
                }
            items = list
        }

    var shoppingCartInfo : ShoppingCartInfo? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemViewType(position: Int): Int {
        // Returns the row type's ordinal, or -1 when items is null or the position is out of
        // range. onCreateViewHolder ignores it and always inflates the same layout.
        return items?.getOrNull(position)?.type?.ordinal ?: -1
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShoppingSummaryViewHolder {
        return ShoppingSummaryViewHolder.ShoppingSummaryItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_shopping_pharmacy_summary,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ShoppingSummaryViewHolder, position: Int) {
        val item = items?.getOrNull(position)
        when(holder) {
            is ShoppingSummaryViewHolder.ShoppingSummaryItemViewHolder -> {
                with(holder.itemView) {
                    // Hides the dotted separator above the first row; recycled rows show it again.
                    findViewById<ImageView>(R.id.imageViewDotted).visibility = if(position == 0) View.GONE else View.VISIBLE

                    // A null or empty pickupAuthorizedPerson selects "DELIVERY"; any non-empty
                    // name selects "PICKUP".
                    val type = if(shoppingCartInfo?.pickupAuthorizedPerson.isNullOrEmpty()) "DELIVERY" else "PICKUP"

                    // Takes the first total whose shippingType matches the chosen type. It is null
                    // when nothing matches or the cart has no totals.
                    val cartPrice = item?.cart?.totals?.firstOrNull(){it.shippingType == type
                    }

                    with(findViewById<Label>(R.id.labelPharmacyName)) {
                        text = item?.cart?.pharmacy?.name
                    }
                    with(findViewById<Label>(R.id.labelSubtotalPrice)) {
                        text = item?.cart?.subtotal?.toCurrency()
                    }


                    // A cost of exactly 0 and a missing matching total both end in the
                    // free-delivery badge below.
                    if(cartPrice != null && cartPrice.shippingCost > 0) {
                        findViewById<Label>(R.id.labelShippingPrice).text = cartPrice.shippingCost.toCurrency()
                        // A recycled row may carry the free-delivery badge: back to the plain price.
                        findViewById<Label>(R.id.labelShippingPrice).setPadding(0, 0, 0, 0)
                        findViewById<Label>(R.id.labelShippingPrice).background = null
                        findViewById<Label>(R.id.labelShippingPrice).setTextColor(resources.getColor(R.color.label_color))
                    }else {
                        // 8dp and 4dp converted to pixels
                        val paddingHorizontal = (8 * resources.displayMetrics.density).roundToInt()

                        val paddingVertical = (4 * resources.displayMetrics.density).roundToInt()

                        findViewById<Label>(R.id.labelShippingPrice).setPadding(
                            paddingHorizontal, paddingVertical, paddingHorizontal,
                            paddingVertical)

                        findViewById<Label>(R.id.labelShippingPrice).text = context.getString(R.string.label_free_delivery)
                        findViewById<Label>(R.id.labelShippingPrice).background = AppCompatResources.getDrawable(context, R.drawable.green_background_rounded_corners_12)
                        findViewById<Label>(R.id.labelShippingPrice).setTextColor(resources.getColor(R.color.white_color))

                    }

                    // Builds a fresh inner adapter on every bind. If products is null, it keeps
                    // its empty list and shows no product rows.
                    val adapterItems = ShoppingSummaryItemsAdapter()
                    item?.cart?.products?.let { adapterItems.cartItems = it }
                    // Also set on each bind, because the recycled row's nested list is reused with
                    // the new adapter.
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this.context)
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterItems

                }
            }
        }
    }
}
