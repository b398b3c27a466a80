/*
 * Pairs an item row type with the non-null cart product it shows.
 */
package com.ixvavio.farmaciasapp.core.adapter

import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem

data class ShoppingSummaryItemsAdapterItem(
    val type: ShoppingSummaryItemsAdapterType,
    val product: ShoppingCartItem
)
