/*
 * Displays ItemMenuType entries as rows, each bound with the same click listener given to the
 * constructor.
 */
package com.ixvavio.farmaciasapp.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.uiModel.itemMenu.ItemMenuType
import com.ixvavio.farmaciasapp.home.R
import com.ixvavio.farmaciasapp.home.adapter.viewHolder.MenuItemViewHolder

class MenuItemAdapter(private val onClickListener: (ItemMenuType) -> Unit) :
    RecyclerView.Adapter<MenuItemViewHolder>() {
    /**
     * Assigning a new list triggers a full redraw. The adapter keeps no other state between binds.
     */
    var items: List<ItemMenuType> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MenuItemViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.row_menu_item, parent, false)
    )

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        // The holder gets the listener itself, so a click reports the ItemMenuType rather than a
        // position.
        holder.bind(items[position], onClickListener)
    }

    override fun getItemCount(): Int = items.size
}
