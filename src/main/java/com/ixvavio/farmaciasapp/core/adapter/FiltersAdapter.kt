/*
 * Shows a mixed list of filter items, using each item's itemType to choose between a chip row and
 * an order-by row. The enum ordinal serves as the view type: onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder hands the item and onItemClicked to that
 * holder.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.viewHolder.FilterChipItemViewHolder
import com.ixvavio.farmaciasapp.core.adapter.viewHolder.FilterOrderByItemViewHolder
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterType
import com.ixvavio.farmaciasapp.core.uiModel.filters.ChipFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.OrderByFilterItem

class FiltersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<BaseFilterItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClicked: (BaseFilterItem) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Only the CHIP and ORDER_BY ordinals are handled; any other itemType makes creation
        // throw.
        return when (viewType) {
            BaseFilterType.CHIP.ordinal -> {
                val view = inflater.inflate(R.layout.row_filter_chip, parent, false)
                FilterChipItemViewHolder(view)
            }
            BaseFilterType.ORDER_BY.ordinal -> {
                val view = inflater.inflate(R.layout.row_filter_order_by, parent, false)
                FilterOrderByItemViewHolder(view)
            }
            else -> throw Exception("ViewType not supported")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast assumes an item's itemType matches its class, for example CHIP only on a
        // ChipFilterItem; otherwise binding throws ClassCastException.
        when (holder) {
            is FilterChipItemViewHolder -> holder.bind(items[position] as ChipFilterItem,onItemClicked)
            is FilterOrderByItemViewHolder -> holder.bind(items[position] as OrderByFilterItem,onItemClicked)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Must agree with the when in onCreateViewHolder, since both sides use the same ordinal.
        return items[position].itemType.ordinal
    }
}
