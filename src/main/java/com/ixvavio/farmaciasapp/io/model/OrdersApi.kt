/*
 * Gson wrapper that reads the JSON list under the "Orders" key.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class OrdersApi(
    @SerializedName("Orders")
    val orders: List<Order>
)
