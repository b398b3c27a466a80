/*
 * Flattens a list of orders into RecyclerView rows: for each order, a pharmacy header, one row per
 * ordered item, then a summary row. Assigning orders rebuilds the private items list, and the
 * setter of that list refreshes the whole view. View types are ItemType ordinals. onBindViewHolder
 * dispatches on the sealed ViewHolder subclass to fill labels and load images with Picasso.
 * Tapping a header forwards its smart action to AdapterListener.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.shopping.R
import com.squareup.picasso.Picasso

class OrderOffersDetailsAdapter(private val listener: OrderOffersDetailsAdapter.AdapterListener) : RecyclerView.Adapter<OrderOffersDetailsAdapter.ViewHolder>() {

    var orders: List<Order>? = null
        set(value) {
            // Resets the header counter for a new list.
            pharmacyIndex = 1
            field = value

            // Each order adds its item count plus two rows. For example, orders with 3 and 1 items
            // give 5 + 3 = 8 rows. A null value yields an empty list, not null.
            val list = mutableListOf<Item>()

            value?.forEach { ord ->
                val action = shoppingCart?.packages?.firstOrNull { it?.pharmacy?.id == ord.pharmacy.id }?.pharmacy?.smartAction

                list.add(Item(ItemType.PHARMACY_NAME_HEADER, pharmacy = ord.pharmacy, smartAction = action))
                ord.items.forEach { offer ->
                    list.add(Item(ItemType.OFFER_VIEW, orderItem = offer))
                }
                list.add(Item(ItemType.ORDER_OFFER_SUMMARY, order = ord))
            }

            // Assigning items runs its setter, which notifies the adapter.
            items = list.toList()
        }

    private var items: List<Item>? = null
        set(value) {
            field = value
            // A full refresh, since no per-row change information is computed.
            notifyDataSetChanged()
        }

    /**
     * Header counter; header rows are numbered from their adapter position.
     */
    var pharmacyIndex = 1

    var shoppingCart: ShoppingCart? = null

    override fun getItemCount(): Int {
        // Before any orders are set, the adapter shows no rows.
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The same ordinals are compared in onCreateViewHolder, so both sides stay consistent if
        // ItemType is reordered.
        return items!![position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == ItemType.PHARMACY_NAME_HEADER.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_cart_pharmacy_header, parent, false)
            ViewHolder.PharmacyNameHeaderHolder(view)
        } else if (viewType == ItemType.OFFER_VIEW.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_order_offer_detail, parent, false)
            ViewHolder.OfferViewHolder(view)
        } else if (viewType == ItemType.ORDER_OFFER_SUMMARY.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_order_offers_summary_details, parent, false)
            ViewHolder.OrderOfferSummaryHolder(view)
        } else {
            // Reached only for a view type that getItemViewType never returns.
            throw NullPointerException()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items!![position]

        if (holder is ViewHolder.PharmacyNameHeaderHolder) {
            item.pharmacy?.also { pharmacy ->
                val labelName = holder.itemView.findViewById<Label>(R.id.labelCartPharmacyName)
                labelName.text = pharmacy.name

                Picasso.get()
                    .load(pharmacy.picture?.mediumSize)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageCartPharmacyGroupLogo))
            }
            // The listener is attached even when the row has no smart action, in which case a tap
            // does nothing.
            holder.itemView.setOnClickListener {
                item.smartAction?.also {
                    listener.onActionResolve(it)
                }
            }
            val labelIndex = holder.itemView.findViewById<Label>(R.id.labelCartOrderIndex)
            // Counts header rows from the start through this position, so the n-th order reads
            // "Pedido n". For example, with rows H,O,O,O,S,H, position 5 counts 2 headers. The
            // cost grows with position on every bind.
            labelIndex.text = "Pedido ${items!!.subList(0, position + 1).count { it.type == ItemType.PHARMACY_NAME_HEADER }}"
        } else if (holder is ViewHolder.OfferViewHolder) {
            item.orderItem?.also { orderItem ->
                Picasso.get()
                    .load(orderItem.image?.smallSize)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageOffer))

                val labelOfferName = holder.itemView.findViewById<Label>(R.id.labelOfferName)
                labelOfferName.text = orderItem.name

                val labelQuantity = holder.itemView.findViewById<Label>(R.id.labelOfferQuantity)
                // Quantity is zero-padded to two digits, so 3 becomes 03 while 12 stays 12.
                labelQuantity.text = "<b>Qtd.:</b> ${orderItem.quantity.toString().padStart(2, '0')}".toSpanned()

                val labelPriceUn = holder.itemView.findViewById<Label>(R.id.labelOfferPrice)
                // String.format uses the default locale, so the decimal separator follows the
                // device. For example, 12.5 shows as R$ 12,50 under a Portuguese locale.
                labelPriceUn.text = String.format("R$ %.2f", orderItem.price)
            }
        } else if (holder is ViewHolder.OrderOfferSummaryHolder) {
            item.order?.also { order ->

                val labelEstimatedDeliveryTime = holder.itemView.findViewById<Label>(R.id.labelEstimatedDeliveryTime)
                labelEstimatedDeliveryTime.text = order.shipping?.estimatedDeliveryTime

                val labelTotalOfferPrice = holder.itemView.findViewById<Label>(R.id.labelTotalPrice)
                labelTotalOfferPrice.text = String.format("R$%.2f", order.amount)

                val labelShippingCost = holder.itemView.findViewById<Label>(R.id.labelShippingCost)
                // Elvis binds tighter than ==, so the test is (cost ?: 0.0) == 0.0. A missing
                // shipping or cost therefore also shows Grátis.
                labelShippingCost.text = if (order.shipping?.cost ?: 0.0 == 0.0) {
                    "Grátis"
                } else {
                    "R$${String.format("%.2f", order.shipping?.cost)}"
                }

                val labelTotalPrice = holder.itemView.findViewById<Label>(R.id.labelTotalOrderPrice)
                labelTotalPrice.text = String.format("R$%.2f", order.total)

                val labelShippingType = holder.itemView.findViewById<Label>(R.id.labelOfferSummaryDeliveryType)
                labelShippingType.setText(order.shipping?.type)

            }
        }
    }

    /**
     * The subclasses only mark the row kind, and child views are looked up with findViewById on
     * each bind.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class PharmacyNameHeaderHolder(view: View) : ViewHolder(view)
        class OfferViewHolder(view: View) : ViewHolder(view)
        class OrderOfferSummaryHolder(view: View) : ViewHolder(view)
    }

    /**
     * Only the fields for its type are filled: headers carry pharmacy and smartAction, offer rows
     * carry orderItem, and summaries carry order.
     */
    data class Item(
        val type: ItemType,
        val pharmacy: Store? = null,
        val smartAction: SmartAction? = null,
        val orderItem: ShoppingCartItem? = null,
        val order: Order? = null
    )

    /**
     * Declaration order fixes the ordinals used as view types.
     */
    enum class ItemType {
        PHARMACY_NAME_HEADER,
        OFFER_VIEW,
        ORDER_OFFER_SUMMARY
    }

    /**
     * Receives the smart action of a tapped pharmacy header.
     */
    interface AdapterListener {
        fun onActionResolve(action: SmartAction)
    }
}
