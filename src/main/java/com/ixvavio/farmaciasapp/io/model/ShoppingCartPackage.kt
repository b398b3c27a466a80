/*
 * Groups cart items under one pharmacy, and Gson fills them from the capitalized Pharmacy and
 * Items keys.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class ShoppingCartPackage(
    @SerializedName("Pharmacy") val pharmacy: Pharmacy,
    @SerializedName("Items")    val items: List<ShoppingCartItem>
)
