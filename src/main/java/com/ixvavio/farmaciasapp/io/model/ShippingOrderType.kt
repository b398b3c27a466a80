/*
 * Pairs an id with a title, and either one may be null, unlike in ShippingOrderStatus.
 */
package com.ixvavio.farmaciasapp.io.model

data class ShippingOrderType(
    val id: Long?,
    val title: String?
)
