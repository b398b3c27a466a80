/*
 * Holds one order's shipping cost, dates, address and recipient details as a Java-serializable
 * value.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable
import java.util.Date

/**
 * Only the last three fields have defaults, and all of them default to null.
 */
data class ShippingOrder(
    val type: String,
    val cost: Double,
    val expectedShippingDate: Date,
    val address: Address,
    val note: String?,
    val authorizedPerson: String?,
    val deliveredAt: Date? = null,
    // Sent by the older checkout (smart-checkout) only
    val pickup: OrderPickup? = null,
    val estimatedDeliveryTime: String? = null,
): Serializable
