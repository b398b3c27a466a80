/*
 * Sealed view holder base whose one subclass adds nothing to RecyclerView.ViewHolder.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

sealed class ShoppingCartOrderItemsViewHolder(view: View): RecyclerView.ViewHolder(view) {
    class ShoppingCartItemOrderItemsViewHolder(view: View) : ShoppingCartOrderItemsViewHolder(view)
}
