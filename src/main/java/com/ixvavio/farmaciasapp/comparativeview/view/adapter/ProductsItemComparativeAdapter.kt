/*
 * Shows a list of FavoriteItem rows, each drawn by a CardComparativeItemList card. Selection is
 * stored in each item's isSelected flag; check changes and delete requests from a card go out
 * through the onChanged and onDeleteProductItem callbacks.
 */
package com.ixvavio.farmaciasapp.comparativeview.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.core.ui.CardComparativeItemList
import com.ixvavio.farmaciasapp.io.model.FavoriteItem

class ProductsItemComparativeAdapter(
    private val onClickListener: () -> Unit
) :
    RecyclerView.Adapter<ProductsItemComparativeAdapter.ProductSearchViewHolder>() {

    /**
     * Assigning a list redraws every row, with no diffing between the old and new lists.
     */
    var itemsListComparative: List<FavoriteItem> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onDeleteProductItem: (FavoriteItem) -> Unit = {}
    var onChanged: () -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductSearchViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_comparative_item, parent, false)

        return ProductSearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductSearchViewHolder, position: Int) {
        // Every row gets the same constructor callback, which takes no argument, so it cannot tell
        // which row was clicked.
        holder.bind(itemsListComparative[position], onClickListener)
    }

    override fun getItemCount(): Int = itemsListComparative.size

    fun setCheckAll(isChecked: Boolean) {
        // This changes the shared FavoriteItem objects themselves, so the new state is kept when
        // rows are rebound.
        itemsListComparative.forEach { it.isSelected = isChecked }
        notifyDataSetChanged()
        // Runs after the refresh is requested, so the listener sees the updated flags.
        onChanged()
    }

    inner class ProductSearchViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(itemListComparative: FavoriteItem, onClickListener: () -> Unit) {
            itemView.findViewById<CardComparativeItemList>(R.id.itemComparative).apply {
                // After onChanged runs, the card's selection is reset from the item's flag, so the
                // card shows the item's state.
                onCheckedChanged = {
                    onChanged()
                    this.isSelected = itemListComparative.isSelected
                }
                isSelected = itemListComparative.isSelected

                itemList = itemListComparative
                findViewById<CardComparativeItemList>(R.id.itemComparative)
                    .setOnClickListener {
                        onClickListener()
                    }
                // The adapter does not remove the item itself; the caller must assign a new list.
                onDeleteItem = {
                    onDeleteProductItem(it)
                }
            }
        }

    }
}
