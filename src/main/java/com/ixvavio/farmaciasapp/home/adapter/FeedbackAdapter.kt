/*
 * Binds feedback items to rows and, when a row's callback fires, moves the selection flag to that
 * item and reports it to onItemSelected.
 */
package com.ixvavio.farmaciasapp.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.uiModel.feedback.FeedbackItem
import com.ixvavio.farmaciasapp.home.R
import com.ixvavio.farmaciasapp.home.adapter.viewHolder.FeedbackViewHolder

class FeedbackAdapter(private val onItemSelected: (FeedbackItem) -> Unit = {}) :
    RecyclerView.Adapter<FeedbackViewHolder>() {

    // Assigning a new list redraws every row. Selection is written onto these item objects
    // themselves, so the caller's list sees the changes.
    var items: List<FeedbackItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FeedbackViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.feedback_item_layout, parent, false)
    )

    override fun onBindViewHolder(holder: FeedbackViewHolder, position: Int) {
        // The callback clears every selected item and refreshes only those rows, then flags this
        // position without notifying it. For example, if item 2 was selected and row 0 fires, row
        // 2 is redrawn and item 0 becomes selected.
        holder.bind(items[position]) {
            items.forEachIndexed { index, item ->
                if (item.isSelected) {
                    item.isSelected = false
                    notifyItemChanged(index)
                }
            }
            items[position].isSelected = true
            onItemSelected(it)
        }
    }

    override fun getItemCount() = items.size

}
