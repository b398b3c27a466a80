/*
 * Binds a home menu row: the ItemMenuType goes to the custom MenuItem view for display, and a
 * click anywhere on the row's ConstraintLayout container passes that same type back through the
 * callback.
 */
package com.ixvavio.farmaciasapp.home.adapter.viewHolder

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.ui.MenuItem
import com.ixvavio.farmaciasapp.core.uiModel.itemMenu.ItemMenuType
import com.ixvavio.farmaciasapp.home.R

class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(itemMenu: ItemMenuType,
        onClickListener: (ItemMenuType) -> Unit
    ) {
        itemView.findViewById<MenuItem>(R.id.menuItemHome).menuItem = itemMenu
        itemView.findViewById<ConstraintLayout>(R.id.containerItemMenu).setOnClickListener { onClickListener(itemMenu) }
    }
}
