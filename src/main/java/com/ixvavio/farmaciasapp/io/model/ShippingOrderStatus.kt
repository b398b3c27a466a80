/*
 * Holds a shipping order status as a numeric id paired with a title.
 */
package com.ixvavio.farmaciasapp.io.model

data class ShippingOrderStatus(
    val id: Long,
    val title: String
)
