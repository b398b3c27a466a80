/*
 * Binds one BaseFilter to the row's filterSection view and relays that view's change events to the
 * callback given by the adapter. Each bind overwrites both, so a recycled row stops reporting
 * through its earlier callback.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilter
import kotlinx.android.synthetic.main.filter_list_wrapper.view.*

class FiltersSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: BaseFilter,onItemChanged: (BaseFilter) -> Unit) {
        itemView.filterSection.filter = item
        itemView.filterSection.onItemChanged = { itemChanged ->
            onItemChanged(itemChanged)
        }
    }
}
