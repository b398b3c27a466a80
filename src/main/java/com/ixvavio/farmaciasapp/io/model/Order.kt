/*
 * Holds one order with its store, customer, items, shipping, payment and status history. Every
 * field is fixed except rating, which can be set after the order is built. Because the class is
 * Serializable, each object it references must also serialize at runtime.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable
import java.util.Date

/**
 * Equality, hashCode and copy() cover every field, including the mutable rating.
 */
data class Order(
    val id: String,
    val coupon: CouponAPI?,
    val createdAt: Date,
    val total: Double,
    val amount: Double,
    val pharmacy: Store,
    val status: OrderStatus,
    val statusHistory: List<OrderStatus>,
    val items: List<ShoppingCartItem>,
    val originalItems: List<ShoppingCartItem>?,
    val customer: User,
    val shipping: ShippingOrder,
    val payment: OrderPaymentRequest,
    var rating: Review?,
    // The older checkout's (smart-checkout) pickup warehouse
    val warehouse: Warehouse? = null,
) : Serializable
