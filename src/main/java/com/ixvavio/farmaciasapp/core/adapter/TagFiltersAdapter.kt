/*
 * Binds a list of ChipFilterItem rows in which the first item works as a filter button and every
 * other item toggles its own selection. A click on a later chip flips that chip, clears the other
 * chips of the same type, and reassigns tagsList so the setter re-sorts and redraws the list. The
 * listener then receives the chip's "type=value" string and its new state.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.ChipFilterItem

class TagFiltersAdapter(private val listener: AdapterListener)
    : RecyclerView.Adapter<TagFiltersAdapter.ViewHolder>() {

    /**
     * Callbacks for the pinned first chip and for toggling any other chip.
     */
    interface AdapterListener{
        fun onFilterClicked()
        fun onOrdersClicked(itemPosition: Int, order: String, isSelect: Boolean)
    }

    // The first item stays pinned in place; the rest are ordered with selected tags first.
    var tagsList: MutableList<BaseFilterItem> = mutableListOf()
        set(value) {
            // removeFirstOrNull removes the head from the passed list itself. The stable sort puts
            // selected items first (false sorts before true) and keeps their relative order, so
            // [F, a, b*, c*] becomes [F, b*, c*, a]. An empty list leaves the old contents in
            // place.
            value.removeFirstOrNull()?.let { first ->
                field = value.sortedBy { !it.isSelected }.toMutableList().apply { add(0, first) }
            }
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LayoutInflater.from(parent.context).inflate(R.layout.row_tag_filter, parent, false)
            .let { ViewHolder(it) }

    override fun getItemCount(): Int = tagsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every item must be a ChipFilterItem, or the cast throws.
        holder.bind(tagsList[position] as ChipFilterItem, listener){
            // Toggle the clicked tag and deselect the other tags of the same type.
            tagsList[position].type.let {
                 // onEachIndexed returns the same list, so this assignment only serves to run the
                 // setter, which re-sorts and notifies.
                 tagsList = tagsList.onEachIndexed { index, item ->
                     if (index == position) { item.isSelected = !item.isSelected }
                     else if (item.type == it) item.isSelected = false
                 }
            }
        }
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        fun bind(tags: ChipFilterItem, listener: AdapterListener, onItemClicked: () -> Unit) {
            val labelTag = itemView.findViewById<Label>(R.id.labelOrderChip)
            labelTag.text = labelTag.context.getString(tags.title)
            labelTag.isSelected = tags.isSelected
            setTextColor(tags.isSelected)

            // Clears any icon left on a recycled row, so only position 0 shows one.
            labelTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

            if (adapterPosition == 0) {
                labelTag.setCompoundDrawablesWithIntrinsicBounds(
                    if (tags.isSelected) R.drawable.ic_filters_white else R.drawable.ic_filters,
                    0,
                    0,
                    0
                )

                labelTag.setOnClickListener { listener.onFilterClicked() }
            } else {
                // Type "a" and value "b" give "a=b", and a null on either side is printed as
                // "null".
                val order = "${tags.type?.type}=${tags.value?.value}"
                labelTag.setOnClickListener {
                    // Read before onItemClicked, because its notifyDataSetChanged leaves
                    // adapterPosition unknown until the next layout.
                    val clickedPosition = adapterPosition
                    onItemClicked()
                    // The label still holds the pre-click state, so its negation is the new
                    // selection: an unselected chip reports true.
                    listener.onOrdersClicked(clickedPosition, order, !labelTag.isSelected)
                }
            }
        }

        private fun setTextColor(isSelected: Boolean) {
            val color = if (isSelected) R.color.white_color else R.color.green_2

            itemView.findViewById<Label>(R.id.labelOrderChip)
                .setTextColor(ContextCompat.getColor(itemView.context, color))
        }
    }
}
