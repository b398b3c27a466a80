/*
 * Holds the shipping type, its cost and order thresholds; Java serialization also needs
 * PhysicalStockTime to be Serializable.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class Shipping(
    val type: String,
    val shippingCost: Double,
    val minimumOrderValue: Double,
    val minimumFreeShipping: Double,
    val physicalStockTime: PhysicalStockTime
):Serializable
