/*
 * Holds one order line as Gson maps it from JSON: quantity, unit price from "price_un", line total
 * from "price_total", and an optional image and source offer.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class OrderItem(
    val id: Long,
    val name: String,
    val image: Image?,
    val quantity: Int,
    @SerializedName("price_un")
    val priceUn: Double,
    @SerializedName("price_total")
    val priceTotal: Double,
    val origin: Offer?
)
