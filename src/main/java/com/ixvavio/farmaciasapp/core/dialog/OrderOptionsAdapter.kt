/*
 * Lists sort options as rows, each with a title and a check mark when the option is flagged
 * selected, and passes a tapped option to the caller. The constructor's list goes through the
 * options setter, which redraws the whole list on every assignment. The selection is read from
 * each OrderOption, so the adapter keeps none of its own.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.OrderOption
import kotlinx.android.synthetic.main.row_sort_order_option.view.*

class OrderOptionsAdapter(options: List<OrderOption>, private val onOptionSelected: (OrderOption)->Unit) : RecyclerView.Adapter<OrderOptionsAdapter.ViewHolder>() {
    // Nullable with a redrawing setter, and getItemCount counts null as zero rows.
    private var options:List<OrderOption>? = null
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    // Assigning through this.options runs the custom setter, not a plain field write.
    init {
        this.options = options
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderOptionsAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_sort_order_option, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount():Int {
        return options?.count() ?: 0

    }

    override fun onBindViewHolder(holder: OrderOptionsAdapter.ViewHolder, position: Int) {
        // The !! holds here because null options give a count of zero, so no row is bound.
        val order = options!![position]
        holder.itemView.labelOrderName.text = order.title

        // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout whether
        // or not they are selected.
        if (order.selected) {
            holder.itemView.imageSelectedOrder.visibility = View.VISIBLE
        } else {
            holder.itemView.imageSelectedOrder.visibility = View.INVISIBLE
        }

        // The listener is set again on each bind so a recycled row reports the option it shows
        // now, not the one it showed before.
        holder.itemView.setOnClickListener {
            onOptionSelected(order)
        }
    }

}
