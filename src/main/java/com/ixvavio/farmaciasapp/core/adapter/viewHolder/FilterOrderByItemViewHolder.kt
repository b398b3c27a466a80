/*
 * Binds an order-by filter item to a recycled row. The icon and title come from the item's
 * drawable and string resource ids. The selected flag is set on the row view, and a tap anywhere
 * on the row passes the item to the caller's callback.
 */
package com.ixvavio.farmaciasapp.core.adapter.viewHolder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.OrderByFilterItem

class FilterOrderByItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        item: OrderByFilterItem,
        onItemClicked: (item: BaseFilterItem) -> Unit
    ) {
        itemView.findViewById<ImageView>(R.id.itemIcon).apply {
            setImageResource(item.icon)
        }
        itemView.findViewById<Label>(R.id.labelFreeChip).apply {
            text = context.getString(item.title)
        }

        // Selection is set on the root row view, unlike the chip holder, which sets it on the
        // label.
        itemView.isSelected = item.isSelected
        itemView.setOnClickListener { onItemClicked(item) }
    }
}
