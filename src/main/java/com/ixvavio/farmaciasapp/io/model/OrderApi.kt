/*
 * Wraps the single order that Gson reads from the JSON key "Order".
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class OrderApi(
    @SerializedName("Order")
    val order: Order
)
