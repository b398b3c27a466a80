/*
 * Lists FavoriteItem products as selectable cards, with at most one card highlighted at a time,
 * tracked by its adapter position in selectedPosition. A tap stores that position and rebinds
 * every row so only the tapped card shows as selected. It then passes the item to the click
 * callback.
 */
package com.ixvavio.farmaciasapp.comparativeview.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.core.ui.CardComparativeProduct
import com.ixvavio.farmaciasapp.io.model.FavoriteItem

class ProductSearchAdapter(
    private val onClickListener: (FavoriteItem) -> Unit
) : RecyclerView.Adapter<ProductSearchAdapter.ProductSearchViewHolder>() {

    /**
     * Replacing items resets selectedPosition, so no card is highlighted in the new list.
     */
    var items: List<FavoriteItem> = emptyList()
        set(value) {
            field = value
            selectedPosition = -1
            notifyDataSetChanged()
        }

    /**
     * -1 matches no row, so nothing is highlighted until a card is tapped.
     */
    var selectedPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductSearchViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_comparative_product, parent, false)

        return ProductSearchViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ProductSearchViewHolder, position: Int) {
        holder.bind(items[position], onClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ProductSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(itemProduct: FavoriteItem, onClickListener: (FavoriteItem) -> Unit) {
            itemView.findViewById<CardComparativeProduct>(R.id.itemProductComparative)
                .product = itemProduct

            // Checked on each bind. For example, after row 2 is tapped, every row rebinds and only
            // the row whose adapterPosition is 2 gets setSelected(true).
            itemView.findViewById<CardComparativeProduct>(R.id.itemProductComparative)
                .setSelected(selectedPosition == adapterPosition)

            itemView.findViewById<CardComparativeProduct>(R.id.itemProductComparative)
                .setOnClickListener {
                    // adapterPosition is read when the card is tapped rather than at bind, so it
                    // gives the row's position at that moment.
                    selectedPosition = adapterPosition
                    notifyDataSetChanged()
                    onClickListener.invoke(itemProduct)
                }
        }
    }

}
