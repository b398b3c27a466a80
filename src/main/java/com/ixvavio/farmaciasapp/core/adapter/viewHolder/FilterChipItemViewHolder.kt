/*
 * Binds a chip-style filter item to a recycled row. The label gets the item's string-resource
 * title, a white or green text colour and the item's selected state. Taps on the label pass the
 * item to the caller's callback.
 */
package com.ixvavio.farmaciasapp.core.adapter.viewHolder

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.ChipFilterItem

class FilterChipItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        item: ChipFilterItem,
        onItemClicked: (item: BaseFilterItem) -> Unit
    ) {
        itemView.findViewById<Label>(R.id.labelFreeChip).apply {
            text = context.getString(item.title)
        }
        setTextColor(item.isSelected)
        itemView.findViewById<Label>(R.id.labelFreeChip).isSelected = item.isSelected
        // The listener sits on the label, not the whole row, so only taps on the label fire the
        // callback.
        itemView.findViewById<Label>(R.id.labelFreeChip).setOnClickListener {
            onItemClicked(item)
        }
    }

    /**
     * This is public, so it can also be called outside bind. Passing true picks white text and
     * false picks green.
     */
    fun setTextColor(isSelected: Boolean) {
        val color = if (isSelected) R.color.white_color else R.color.green_2
        itemView.findViewById<Label>(R.id.labelFreeChip).setTextColor(
            ContextCompat.getColor(itemView.context, color)
        )
    }
}
