/*
 * Lists filter sections, one filter_list_wrapper row per BaseFilter, and leaves drawing each
 * section to FiltersSectionViewHolder. Changes inside any section reach onItemChanged, and
 * assigning items redraws every row.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilter

class FiltersListAdapter : RecyclerView.Adapter<FiltersSectionViewHolder>() {

    var items: List<BaseFilter> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemChanged: (BaseFilter) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FiltersSectionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.filter_list_wrapper, parent, false)
        return FiltersSectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: FiltersSectionViewHolder, position: Int) {
        // The callback is passed as it stands at bind time, so replacing onItemChanged later
        // affects only rows bound afterwards.
        holder.bind(items[position], onItemChanged)
    }

    override fun getItemCount(): Int = items.size
}
