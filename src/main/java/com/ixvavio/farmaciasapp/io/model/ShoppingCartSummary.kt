/*
 * Holds the cart's shipping terms and price totals; subtotal, total and discount can be
 * reassigned, and discount defaults to null.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class ShoppingCartSummary(
    val shippingType: String,
    val shippingCost: Double,
    val minimumOrderValue: Double,
    val minimumFreeShipping: Double,
    val shippingTime: ShippingTime,
    var subtotal: Double,
    var total: Double,
    var discount: Double? = null
): Serializable
