/*
 * A RecyclerView adapter that shows one row per store offering a compared product and forwards
 * add-to-cart and quantity changes to the listener. Each bind first resets the row's card and
 * hides its quantity picker. It then wires the add button when the product id, offer id,
 * virtual-stock flag and the adapter's pharmacy are all known. If that offer is already in a cart
 * and has stock, it also shows the picker.
 */
package com.ixvavio.farmaciasapp.comparativeview.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.core.R as CoreR
import com.ixvavio.farmaciasapp.core.ui.CardProductMedium
import com.ixvavio.farmaciasapp.core.ui.QuantityPickerRectangle
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.ComparativeViewProduct
import com.ixvavio.farmaciasapp.io.model.ProductShopping
import com.ixvavio.farmaciasapp.io.model.Store

class SearchComparativeViewItemAdapter(
    private val listener:AdapterItemListener
) :
    RecyclerView.Adapter<SearchComparativeViewItemAdapter.SearchComparativeViewItemViewHolder>() {

    /**
     * Assigning a new list redraws every row through notifyDataSetChanged, so changing the
     * contents of the current list in place does not refresh anything.
     */
    var product: List<ProductsInStore> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Read at bind time, so set it before rows are bound; its id and name are what the callbacks
     * send, not the row's own store.
     */
    var pharmacy:Store? = null

    /**
     * One row: the store, the product with its offer, and the carts to search for that offer (null
     * when there are none).
     */
    data class ProductsInStore(
        val store: Store,
        val product: ComparativeViewProduct,
        val carts:List<ProductShopping>?
    )

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchComparativeViewItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_items_comparative, parent, false)
        return SearchComparativeViewItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchComparativeViewItemViewHolder, position: Int) {
        // getOrNull skips binding instead of throwing if the position is outside the list.
        product.getOrNull(position)?.let {
            holder.bind(it)
        }
    }

    override fun getItemCount(): Int = product.size.orZero()

    inner class SearchComparativeViewItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        fun bind(offer:ProductsInStore){

            // Rows are recycled, so the card and picker go back to their default state here before
            // the cart check below may show the picker again.
            itemView.findViewById<CardProductMedium>(R.id.cardProductMedium).product = offer.product
            itemView.findViewById<CardProductMedium>(R.id.cardProductMedium).viewAddCartItem = false
            itemView.findViewById<QuantityPickerRectangle>(CoreR.id.picker).visibility = View.GONE

            safeLet(
                offer.product.product?.id,
                offer.product.offer?.id,
                pharmacy,
                offer.product.offer?.isVirtualStock
            ){ productId,offerId,pharmacy,isVirtualStock ->

                itemView.findViewById<ImageView>(CoreR.id.imgAddItemCart).setOnClickListener {
                    // Sends the ids that passed the null check above together with the adapter's
                    // pharmacy.
                    listener.onAddProductClicked(
                        productId,
                        offerId,
                        pharmacy.id,
                        isVirtualStock,
                        pharmacy.name
                    )
                }

                // The quantity picker is only set up when this offer is already in a cart and has stock
                offer.carts
                    ?.find { productId == it.productId && offer.product.offer?.id == it.offerId }
                    ?.let { item->
                        offer.product.offer?.available?.takeIf { it > 0 }?.let { available ->
                            itemView.findViewById<QuantityPickerRectangle>(CoreR.id.picker).minValue = 1
                            // The picker range is capped by the offer's stock, e.g. 5 available
                            // and 2 in the cart gives a range of 1 to 5 showing 2.
                            itemView.findViewById<QuantityPickerRectangle>(CoreR.id.picker).maxValue = available
                            itemView.findViewById<QuantityPickerRectangle>(CoreR.id.picker)
                                .currentValue = item.quantity
                            itemView.findViewById<CardProductMedium>(R.id.cardProductMedium)
                                .viewAddCartItem = item.quantity > 0
                            // A cart line with quantity 0 keeps the picker hidden and turns off
                            // the card's add-item view.
                            itemView.findViewById<QuantityPickerRectangle>(CoreR.id.picker).visibility = if (item.quantity > 0 ) View.VISIBLE else View.GONE
                            // Uses the quantity as it was at bind time, e.g. 2 sends 1; the row
                            // only shows the new value after a new list is assigned.
                            itemView.findViewById<QuantityPickerRectangle>(CoreR.id.picker).onDecrement = {
                                listener.onChangeItemQuantity(
                                    item,
                                    pharmacy.id,
                                    item.quantity - 1
                                )
                            }

                            // Same as decrement but one higher, e.g. 2 sends 3.
                            itemView.findViewById<QuantityPickerRectangle>(CoreR.id.picker).onIncrement = {
                                listener.onChangeItemQuantity(
                                    item,
                                    pharmacy.id,
                                    item.quantity + 1
                                )
                            }
                        }
                    }
            }

        }
    }
}
