/*
 * Item-level cart callbacks. The delete and quantity-change callbacks also pass the current
 * show-more state.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem

interface ShoppingCartOrderItemsAdapterListener {
    fun onShoppingCartItemClicked(page: String, pharmacyId: Long)
    fun onDeleteItem(shoppingCartItem: ShoppingCartItem, pharmacyId: Long, showMoreEnabled: Boolean)
    fun onChangeItemQuantity(shoppingCartItem: ShoppingCartItem, pharmacyId: Long, quantity: Int, showMoreEnabled: Boolean)
}
