/*
 * Shows a filter's options as tappable tags and reports each toggle to the caller. Setting options
 * rebinds the whole list. Each bound row labels its tag with the option's title and count and
 * takes its selected state from the option. A click flips that state and calls the selected or
 * deselected callback.
 */
package com.ixvavio.farmaciasapp.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvavio.farmaciasapp.core.ui.TagView
import com.ixvavio.farmaciasapp.io.model.FilterOption
import com.ixvavio.farmaciasapp.io.model.Tag
import com.ixvavio.farmaciasapp.search.R

class FilterOptionsAdapter(
    options: List<FilterOption>? = null,
    val onFilterOptionSelected: (FilterOption) -> Unit,
    val onFilterOptionDeselected: (FilterOption) -> Unit
) : androidx.recyclerview.widget.RecyclerView.Adapter<FilterOptionsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)

    /**
     * Every assignment, including the one in init, triggers a full rebind; a null list shows no
     * rows.
     */
    var options: List<FilterOption>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        this.options = options
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are bound only for positions below getItemCount, which is zero while options is
        // null, so options is non-null here.
        val option = options!![position]
        val itemView = holder.itemView
        val tagView = itemView.findViewById<TagView>(R.id.tagView)
        // An option titled Open with a count of 3 is labelled "Open (3)".
        val tag = Tag(
            "${option.title} (${option.count})",
            "#3ABBB6",
            "#3ABBB6",
            "#ffffff"
        )
        tagView.tag = tag
        holder.itemView.findViewById<TagView>(R.id.tagView).tagSelected = option.selected
        // The click changes only the view's state; the option's selected field changes only if a
        // callback sets it.
        holder.itemView.findViewById<TagView>(R.id.tagView).onTagClicked = {
            holder.itemView.findViewById<TagView>(R.id.tagView).tagSelected =
                !holder.itemView.findViewById<TagView>(R.id.tagView).tagSelected
            if (holder.itemView.findViewById<TagView>(R.id.tagView).tagSelected) {
                onFilterOptionSelected.invoke(option)
            } else {
                onFilterOptionDeselected.invoke(option)
            }
        }
    }

    override fun getItemCount(): Int = options?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_array_tags, parent, false)
        return ViewHolder(view)
    }

}
