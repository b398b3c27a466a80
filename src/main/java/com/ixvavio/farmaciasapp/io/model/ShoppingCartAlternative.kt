/*
 * Describes one alternative cart: a type code, display titles, an icon and the cart read from the
 * capitalized ShoppingCart key, and only userSubTitle may be null.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class ShoppingCartAlternative(
    val type: Int,
    val title: String,
    val userTitle: String,
    val userSubTitle: String?,
    @SerializedName("ShoppingCart") val shoppingCart: ShoppingCart,
    val icon: Icon
)
