/*
 * Callbacks for cart interactions: opening items or pharmacies, deleting items or a whole
 * pharmacy, and changing item quantity, mostly keyed by pharmacy id.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.Store

interface ShoppingCartOrderAdapterListener {
    fun onShoppingCartItemClicked(page: String, pharmacyId: Long)
    fun onPharmacyClicked(storeId: Long)
    fun onDeleteItem(shoppingCartItem: ShoppingCartItem, pharmacyId: Long)
    fun onDeletePharmacy(pharmacy: Store, itemPosition: Int)
    fun onChangeItemQuantity(shoppingCartItem: ShoppingCartItem, pharmacyId: Long, quantity: Int)
}
