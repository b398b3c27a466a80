/*
 * Shows one card per order in a RecyclerView, each with its pharmacy name, order id, formatted
 * total and pharmacy image. Assigning the order list replaces the data and redraws everything.
 * Binding passes each order to its view holder together with a flag marking the final row. The
 * holder builds a nested OrderInfoListAdapter for the order's items and shipping data. A click on
 * the see-more label shows or hides that nested list and swaps the arrow icon.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.shopping.R
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.row_pix_checkout.view.*

class OrderInfoAdapter : RecyclerView.Adapter<OrderInfoAdapter.OrderInfoViewHolder>() {

    // Any assignment triggers a full refresh through notifyDataSetChanged, so replace the whole
    // list instead of changing it in place.
    var order : List<Order> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrderInfoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_pix_checkout, parent, false)
        )

    override fun getItemCount() = order.size.orZero()

    // The last index is size minus one: with 3 orders only position 2 is true; with an empty list
    // the target is -1, which no bound position matches.
    private fun isLastItem(position: Int) =
        position == order.size.orZero() - 1

    override fun onBindViewHolder(holder: OrderInfoViewHolder, position: Int) {
        // getOrNull skips binding when the position falls outside the current list instead of
        // throwing.
        order.getOrNull(position)?.let { holder.bind(it, isLastItem(position)) }
    }

    inner class OrderInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(order: Order, isLastItem: Boolean) {
            setupStore(order, isLastItem)
        }

        /**
         * Runs on every bind, so each recycled row gets a fresh click listener and a new nested
         * adapter.
         */
        private fun setupStore(order: Order, isLastItem: Boolean) {
            with(itemView) {
                labelPharmacyName.text = order.pharmacy.name
                labelCodDescription.text = order.id
                labelPriceComplete.text = order.total.toCurrency()
                // Toggles the item list and flips the arrow icon to match
                labelSeeMoreRules.setOnClickListener {
                    rvItems.visibility = if (rvItems.isVisible) View.GONE
                    else View.VISIBLE
                    // Reads visibility after the toggle, so enabled reflects the new state: up
                    // arrow when expanded, down arrow when collapsed.
                    val enabled = rvItems.isVisible
                    val drawable = if (enabled) {
                        ContextCompat.getDrawable(context, R.drawable.ic_arrow_up)
                    } else {
                        ContextCompat.getDrawable(context, R.drawable.ic_arrow_down)
                    }
                    imageSeeMoreRules.setImageDrawable(drawable)
                }
                // The adapter is attached to rvItems before its properties are set, so each
                // setter's notifyDataSetChanged reaches the attached list.
                val shoppingCartOrderItems = OrderInfoListAdapter()
                rvItems.adapter = shoppingCartOrderItems
                shoppingCartOrderItems.items = order.items
                shoppingCartOrderItems.totals = order.shipping
                shoppingCartOrderItems.isLastItem = isLastItem
                // Without a layout manager the nested RecyclerView lays out no rows.
                rvItems.layoutManager = LinearLayoutManager(context)

                // The image URL comes from a format string resource filled with the pharmacy id,
                // and the image is drawn with corner radius 4 and margin 1.
                Picasso.get()
                    .load(context.getString(R.string.image_url_pharmacy_small, order.pharmacy.id.toString()))
                    .transform(RoundedCornersTransformation(4, 1))
                    .into(imagePharmacy)
            }

        }
    }
}
