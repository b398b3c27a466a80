/*
 * Wraps a single cart that Gson reads from the capitalized ShoppingCart key.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class ShoppingCartApi(
    @SerializedName("ShoppingCart") val shoppingCart: ShoppingCart
)
