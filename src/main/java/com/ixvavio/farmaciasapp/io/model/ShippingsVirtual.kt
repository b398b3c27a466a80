/*
 * Holds a shipping option's cost and order thresholds, and any field may be null.
 */
package com.ixvavio.farmaciasapp.io.model

data class ShippingsVirtual (
    val type: String?,
    val shippingCost: Double?,
    val minimumOrderValue: Double?,
    val minimumFreeShipping: Double?,
    val virtualStockTime: VirtualStockTime?
)
