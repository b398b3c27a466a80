/*
 * Lists the items of one order, showing quantity, name, formatted price and product image in each
 * row. It is built and filled by OrderInfoAdapter for each order card. Each of the three
 * properties refreshes the whole list when assigned. The row count and the binding depend only on
 * items.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.ShippingOrder
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.shopping.R
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.row_order_info.view.*

class OrderInfoListAdapter() :
    RecyclerView.Adapter<OrderInfoListAdapter.OrderInfoListViewHolder>() {

    // Assigning this also refreshes the whole list.
    var isLastItem = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // Null is allowed and means no rows, just as an empty list does.
    var items: List<ShoppingCartItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    // Stored alongside the items. Assigning it refreshes the list, but rows are bound only from
    // items.
    var totals: ShippingOrder? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrderInfoListViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_order_info, parent, false)
        )

    // A null list gives a count of 0 through orZero.
    override fun getItemCount() = items?.size.orZero()

    override fun onBindViewHolder(holder: OrderInfoListViewHolder, position: Int) {
        // The safe calls skip binding if items became null or shrank since the count was read.
        this.items?.getOrNull(position)?.let {
            holder.bind(it)
        }
    }

    inner class OrderInfoListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(shoppingCartItem: ShoppingCartItem) {
            with(itemView) {
                itemQuantity.text = shoppingCartItem.quantity.toString()
                labelProductName.text = shoppingCartItem.name
                labelValue.text = shoppingCartItem.price.toCurrency()
                // Builds the URL from a format string resource filled with the product id and
                // loads the image with the same rounded-corner settings as the order card.
                Picasso.get()
                    .load(context.getString(R.string.image_url_product_small, shoppingCartItem.productId.toString()))
                    .transform(RoundedCornersTransformation(4, 1))
                    .into(imageProduct)
            }
        }

    }
}
