/*
 * Feeds a RecyclerView of finished orders. Setting orders rebuilds a sorted item list and redraws
 * every row. View types are taken from ItemType ordinals, and binding wires each order row's
 * clicks to the AdapterListener. The two ViewHolder subclasses choose between an order row layout
 * and a day header layout.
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

class FinishOrdersAdapter(
    private val listener: AdapterListener
): RecyclerView.Adapter<FinishOrdersAdapter.ViewHolder>() {

    /**
     * Built from orders in its setter. It stays null until orders is first set, and getItemCount
     * reports that as zero rows.
     */
    private var items: List<Item>? = null

    var orders: List<Order>? = null
        set(value) {
            field = value

            val list = mutableListOf<FinishOrdersAdapter.Item>()

            // Puts the newest createdAt first and wraps each order as one ORDER item, so orders
            // created on day 5 and day 3 come out as 5 then 3. A null value gives an empty list.
            value?.sortedByDescending { it.createdAt }?.forEach {
                list.add(Item(ItemType.ORDER, it))
            }

            items = list

            // Redraws every row because the whole list is replaced.
            notifyDataSetChanged()
        }

    override fun getItemCount() = items?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        // RecyclerView asks only for positions below getItemCount, so items is set whenever this
        // runs. DAY gives 0 and ORDER gives 1, and onCreateViewHolder matches those numbers back.
        return items!![position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FinishOrdersAdapter.ViewHolder {
        var holder: FinishOrdersAdapter.ViewHolder? = null

        if (viewType == ItemType.DAY.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_order_day, parent, false)

            holder = FinishOrdersAdapter.ViewHolder.DayHeaderViewHolder(view)
        } else if (viewType == ItemType.ORDER.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_order_normal, parent, false)

            holder = FinishOrdersAdapter.ViewHolder.OrderViewHolder(view)
        }

        // Throws if viewType matches neither ordinal.
        return holder!!
    }

    override fun onBindViewHolder(holder: FinishOrdersAdapter.ViewHolder, position: Int) {
        val item = items!![position]

        if (holder is FinishOrdersAdapter.ViewHolder.OrderViewHolder) {
            holder.itemView.findViewById<OrderView>(R.id.orderNormal).order = item.order
            // The click lambdas are reassigned on every bind, so a recycled row reports the order
            // it now shows.
            holder.itemView.findViewById<OrderView>(R.id.orderNormal).onReviewClicked = {
                listener.onReviewClicked(item.order!!)
            }

            holder.itemView.findViewById<OrderView>(R.id.orderNormal).onHelpClicked = {
                listener.onHelpClicked(item.order!!)
            }

            holder.itemView.setOnClickListener {
                listener.onOrderClicked(item.order!!)
            }
        } else if (holder is FinishOrdersAdapter.ViewHolder.DayHeaderViewHolder) {
            val dateFormat = SimpleDateFormat("EEE, dd MMMM", Locale("pt", "BR"))

            // The header item must carry an order. The date prints as the abbreviated weekday, a
            // two-digit day and the full month name in Brazilian Portuguese.
            holder.itemView.findViewById<Label>(R.id.labelOrderDay).setText(dateFormat.format(item.order!!.createdAt))
        }
    }

    enum class ItemType {
        DAY,
        ORDER,
    }

    data class Item(
        val type: ItemType,
        val order: Order? = null,
    )

    sealed class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        class OrderViewHolder(view: View) : FinishOrdersAdapter.ViewHolder(view)

        class DayHeaderViewHolder(view: View) : FinishOrdersAdapter.ViewHolder(view)
    }

    interface AdapterListener {
        fun onOrderClicked(order: Order)

        fun onReviewClicked(order: Order)

        fun onHelpClicked(order: Order)
    }
}
