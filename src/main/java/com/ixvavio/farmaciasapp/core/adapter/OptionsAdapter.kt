/*
 * Lists the chat's option strings, one per row, each shown as a label's text.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label

class OptionsAdapter : RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>() {

    /**
     * This is a plain property, so assigning it calls no notify method. MessagesAdapter sets it
     * during a bind, just after attaching the adapter.
     */
    var options: List<String> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        return OptionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_options, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return options.size
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        options.getOrNull(position)?.let(holder::bind)
    }

    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(option: String) {
            itemView.findViewById<Label>(R.id.optionView).text = option
        }
    }
}
