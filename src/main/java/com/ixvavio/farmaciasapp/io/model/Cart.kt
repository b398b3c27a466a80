/*
 * Serializable snapshot of one store's cart with its items, optional coupon, totals and open flag;
 * only subtotal can be reassigned.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class Cart(
    val pharmacy: Store,
    val products: List<ShoppingCartItem>,
    val coupon: Promotions?,
    var subtotal: Double,
    val isOpen : Boolean,
    val totals : List<ShoppingCartSummary>
    ) : Serializable
