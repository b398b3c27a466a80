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
    // The older checkout (smart-checkout) groups the items by pharmacy and sums up each cart alternative
    val packages: List<ShoppingCartPackage>? = null,
    val alternateOptionTotal: Double? = null,
    val alternateOptionShippingTitle: String? = null,
    val alternateOptionShippingIcon: Icon? = null,
): Serializable
