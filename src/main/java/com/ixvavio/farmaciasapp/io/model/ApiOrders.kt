/*
 * Order response: order identifiers as strings, plus a PixOrderResult that defaults to null.
 */
package com.ixvavio.farmaciasapp.io.model

data class ApiOrders(
    val orders: List<String>,
    val pix: PixOrderResult? = null
)
