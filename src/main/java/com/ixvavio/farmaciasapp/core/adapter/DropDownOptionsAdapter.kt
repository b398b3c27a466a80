/*
 * Shows a list of option strings as clickable rows and reports the index of the tapped option, not
 * its text, through onOptionSelectedIndexListener. Assigning listOptions redraws every row.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import kotlinx.android.synthetic.main.row_dropdown_option.view.*

class DropDownOptionsAdapter : RecyclerView.Adapter<DropDownOptionsAdapter.DropDownOptionsViewHolder>() {

    var listOptions: List<String> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onOptionSelectedIndexListener: (Int) -> Unit = { }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DropDownOptionsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_dropdown_option, parent, false)
        return DropDownOptionsViewHolder(view)
    }

    override fun onBindViewHolder(holder: DropDownOptionsViewHolder, position: Int) {
        // getOrNull leaves the row unbound rather than throwing when the position is past the end
        // of the list.
        val itemName = listOptions.getOrNull(position)
        itemName?.let {
            holder.bind(it, position)
        }
    }

    override fun getItemCount(): Int = listOptions.size

    inner class DropDownOptionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            option: String,
            index: Int
        ) {
            with(this.itemView) {
                labelOption.text = option
                // The index is captured at bind time, but the listener is read at click time, so
                // replacing it later still takes effect.
                this.setOnClickListener {
                    this@DropDownOptionsAdapter.onOptionSelectedIndexListener.invoke(index)
                }
            }
        }
    }
}
