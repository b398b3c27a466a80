/*
 * Cart summary parsed from JSON; SerializedName maps the keys id, quantity and total_price onto
 * suffixed properties.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class UserShoppingCart(
    @SerializedName("id")
    val idShoppingCart:Long,
    @SerializedName("quantity")
    val quantityShoppingCart:Int,
    @SerializedName("total_price")
    val totalPriceShoppingCart:Double
)
