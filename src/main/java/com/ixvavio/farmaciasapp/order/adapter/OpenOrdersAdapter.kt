/*
 * Turns a list of orders into rows for a RecyclerView and sends taps on those rows to an
 * AdapterListener. Setting orders rebuilds the private items list, and that triggers a full
 * refresh. getItemViewType, onCreateViewHolder and onBindViewHolder then read items by position.
 * The row's ItemType decides which layout is inflated and which holder binds it.
 */
package com.ixvavio.farmaciasapp.order.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.order.R
import com.ixvavio.farmaciasapp.order.ui.OrderView
import java.text.SimpleDateFormat
import java.util.Locale

class OpenOrdersAdapter(private val listener: AdapterListener): RecyclerView.Adapter<OpenOrdersAdapter.ViewHolder>() {

    /**
     * Each entry's ordinal is the RecyclerView view type. getItemViewType and onCreateViewHolder
     * both go through ordinal, so reordering entries keeps them matched, but any new entry needs
     * its own branch in onCreateViewHolder.
     */
    enum class ItemType {

        DELIVERY_TIME,
        DELIVERY_DAY,
        DELIVERY_ORDER,
        OTHER_ORDERS,
        DAY,
        ORDER,
    }

    /**
     * order defaults to null, but onBindViewHolder force-unwraps it for ORDER, DELIVERY_ORDER, DAY
     * and DELIVERY_DAY rows, so those rows must carry an order.
     */
    data class Item(val type: ItemType, val order: Order? = null)

    sealed class ViewHolder(view: View): RecyclerView.ViewHolder(view) {

        class DeliveryTimeHeaderHolder(view: View): ViewHolder(view)

        class DeliveryDayHeaderViewHolder(view: View): ViewHolder(view)

        class DeliveryOrderViewHolder(view: View): ViewHolder(view)

        class OtherOrdersHeaderViewHolder(view: View): ViewHolder(view)

        class DayHeaderViewHolder(view: View): ViewHolder(view)

        class OrderViewHolder(view: View): ViewHolder(view)

    }

    /**
     * Callbacks receive the Order of the row that was tapped, so the owner never has to map
     * positions back to orders.
     */
    interface AdapterListener {

        fun onOrderClicked(order: Order)

        fun onHelpClicked(order: Order)

        fun onReviewClicked(order: Order)
    }

    /**
     * Stays null until orders is first assigned. Every assignment calls notifyDataSetChanged,
     * which rebinds all rows and skips item animations.
     */
    private var items: List<Item>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Assigning null still produces an empty items list, so the count becomes 0. Each order
     * becomes one ORDER row, placed in one of two groups.
     */
    var orders: List<Order>? = null
        set(value) {
            field = value
            val items = mutableListOf<Item>()
            // Delivery orders first, newest first
            value?.filter {
                // The comparison is exact, so a type string with different case or spacing lands
                // in the second group.
                it.shipping.type == "DELIVERY"
            }?.sortedByDescending { it.createdAt }?.forEach { order ->
                items.add(Item(ItemType.ORDER, order))
            }

            // Then the remaining orders that have shipping info, newest first
            value?.filter {
                // This is the complement of the first filter, so each order appears exactly once.
                // For example, orders of type DELIVERY, PICKUP and DELIVERY show both DELIVERY
                // rows first, then PICKUP.
                it.shipping.let { order ->
                    order.type != "DELIVERY"
                } ?: false
            }?.sortedByDescending { it.createdAt }?.forEach { order ->
                items.add(Item(ItemType.ORDER, order))
            }

            this.items = items
        }

    override fun getItemViewType(position: Int): Int {
        // The force-unwrap holds because RecyclerView asks only for positions below getItemCount,
        // which is 0 while items is null.
        return items!![position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType) {
            ItemType.DELIVERY_TIME.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_delivery_time, parent, false)
                ViewHolder.DeliveryTimeHeaderHolder(view)
            }
            ItemType.DELIVERY_DAY.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_order_delivery_day, parent, false)
                ViewHolder.DeliveryDayHeaderViewHolder(view)
            }
            ItemType.DELIVERY_ORDER.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_order_delivery, parent, false)
                ViewHolder.DeliveryOrderViewHolder(view)
            }
            ItemType.OTHER_ORDERS.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_other_orders, parent, false)
                ViewHolder.OtherOrdersHeaderViewHolder(view)
            }
            ItemType.DAY.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_order_day, parent, false)
                ViewHolder.DayHeaderViewHolder(view)
            }
            ItemType.ORDER.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_order_normal, parent, false)
                ViewHolder.OrderViewHolder(view)
            }
            else -> {
                // A view type with no matching ItemType ordinal throws here.
                throw NullPointerException()
            }
        }
    }

    override fun getItemCount(): Int {
        // Null items count as zero rows, so the list can be shown before orders is assigned.
        return items?.let {
            it.size
        } ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are recycled, so every bind replaces the view's order and click handlers.
        // Otherwise a row could report the order it showed earlier.
        val item = items!![position]

        when(holder) {
            is ViewHolder.OrderViewHolder -> {
                holder.itemView.findViewById<OrderView>(R.id.orderNormal).order = item.order

                holder.itemView.findViewById<OrderView>(R.id.orderNormal).onReviewClicked = {
                    listener.onReviewClicked(item.order!!)
                }

                holder.itemView.findViewById<OrderView>(R.id.orderNormal).onHelpClicked = {
                    listener.onHelpClicked(item.order!!)
                }

                holder.itemView.setOnClickListener {
                    listener.onOrderClicked(item.order!!)
                }
            }
            is ViewHolder.DeliveryOrderViewHolder -> {
                holder.itemView.findViewById<OrderView>(R.id.orderDelivery).order = item.order
                holder.itemView.setOnClickListener {
                    listener.onOrderClicked(item.order!!)
                }
            }
            is ViewHolder.DayHeaderViewHolder -> {
                // The pattern gives an abbreviated weekday, a two-digit day and a full month name
                // in Brazilian Portuguese, whatever the device locale is.
                val dateFormat = SimpleDateFormat("EEE, dd MMMM", Locale("pt", "BR"))
                holder.itemView.findViewById<Label>(R.id.labelOrderDay).setText(dateFormat.format(item.order!!.createdAt))
            }
            is ViewHolder.DeliveryDayHeaderViewHolder -> {
                val dateFormat = SimpleDateFormat("EEE, dd MMMM", Locale("pt", "BR"))
                // Uses the same pattern as the DAY header, but writes into a different label id.
                holder.itemView.findViewById<Label>(R.id.labelDeliveryDay).setText(dateFormat.format(item.order!!.createdAt))
            }
            else -> {}
        }
    }

}
