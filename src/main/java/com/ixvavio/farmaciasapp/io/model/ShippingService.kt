/*
 * Holds a shipping service as a numeric id and a title.
 */
package com.ixvavio.farmaciasapp.io.model

data class ShippingService(
    val id: Long,
    val title: String
)
