/*
 * Holds a product's stock count and prices; Gson reads the snake_case original-price and discount
 * keys, and Serializable permits Java object serialization.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Stock (
    val available: Int,
    val price: Double,
    @SerializedName(value = "price_original") val priceOriginal : Double,
    @SerializedName(value = "percentage_discount") val percentageDiscount: Int

): Serializable
