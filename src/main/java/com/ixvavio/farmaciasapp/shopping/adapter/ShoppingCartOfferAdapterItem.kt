/*
 * Pairs a row type with an optional cart item, which defaults to null.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem

data class ShoppingCartOfferAdapterItem(
    val typeOrderItems: ShoppingCartOrderItemsAdapterType,
    val shoppingCartItem: ShoppingCartItem? = null
)
