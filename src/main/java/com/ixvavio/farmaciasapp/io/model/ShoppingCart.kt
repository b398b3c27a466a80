package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

/**
 * Serializing needs Cart, Coupon, CouponAPI and ShoppingCartSummary to be Serializable; coupon and
 * coupons may be null.
 */
data class ShoppingCart(
    val carts: List<Cart>,
    val coupon: Coupon?,
    val coupons: Map<String, List<CouponAPI>>?,
    val allTotals: List<ShoppingCartSummary>,
    // The older /mobile/v2/shopping-cart carries the cart id and its items
    val id: Long? = null,
    val items: List<ShoppingCartItem>? = null,
): Serializable
