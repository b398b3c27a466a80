/*
 * Shows product details as title and text rows, shading alternate rows. Assigning `details`
 * redraws every row. Each bind sets the background explicitly because recycled views keep whatever
 * the last bind gave them.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label

class ProductDetailsAdapter : RecyclerView.Adapter<ProductDetailsAdapter.ViewHolder>() {

    var details: List<Pair<String, String>> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_product_detail, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position decides the shading. Positions 0, 2 and 4 get the gray background, and 1, 3
        // and 5 get none.
        details.getOrNull(position)?.let { holder.bind(it, position.mod(2) == 0) }
    }

    override fun getItemCount(): Int {
        return details.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(detail: Pair<String, String>, isEven: Boolean) {
            if (isEven) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.gray))
            } else {
                // The background is cleared because a recycled view may still carry the gray from
                // an even row.
                itemView.background = null
            }

            // The first element of the pair is the title and the second is the body text.
            itemView.findViewById<Label>(R.id.labelProductDetailTitle).text = detail.first
            itemView.findViewById<Label>(R.id.labelProductDetailText).text = detail.second
        }
    }
}
