/*
 * Lists one cart's products inside a pharmacy summary row, showing each product's name and amount.
 * Assigning cartItems wraps each product in a ShoppingSummaryItemsAdapterItem and stores that list
 * in items, whose setter redraws every row. ShoppingSummaryAdapter creates one instance per bound
 * pharmacy row.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem

class ShoppingSummaryItemsAdapter: RecyclerView.Adapter<ShoppingSummaryItemsViewHolder>() {

    /**
     * Private backing list: it changes only through the cartItems setter.
     */
    private var items: List<ShoppingSummaryItemsAdapterItem> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

     /**
      * An empty input yields an empty items list and zero rows. The order of items follows the
      * input order.
      */
     var cartItems : List<ShoppingCartItem> = listOf()
        set(value) {
            field = value
            val list = mutableListOf<ShoppingSummaryItemsAdapterItem>()
            value.forEach { cartItem ->
                list.add(ShoppingSummaryItemsAdapterItem(type = ShoppingSummaryItemsAdapterType.SHOP_CART_ITEM_SUMMARY,
                    product = cartItem ))
            }
            items = list
        }

     override fun getItemViewType(position: Int): Int {
        // Gives -1 for positions outside the list; onCreateViewHolder does not use the value.
        return items.getOrNull(position)?.type?.ordinal ?: -1
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShoppingSummaryItemsViewHolder {
        // Inflates the same row layout whatever viewType is passed.
        return ShoppingSummaryItemsViewHolder.ShoppingSummaryItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_shopping_pharmacy_summary_items, parent, false) )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ShoppingSummaryItemsViewHolder, position: Int) {
        // Null when the position is out of range, in which case both labels are given null text.
        val item = items.getOrNull(position)
        when(holder) {
            is ShoppingSummaryItemsViewHolder.ShoppingSummaryItemViewHolder ->{
                with(holder.itemView) {
                    with(holder.itemView.findViewById<Label>(R.id.labelItemName)) {
                        text = item?.product?.name
                    }
                    with(holder.itemView.findViewById<Label>(R.id.labelItemPrice)) {
                        text = item?.product?.amount?.toCurrency()
                    }

                }
            }
        }
    }
}
