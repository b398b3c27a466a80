/*
 * Wraps the list of cart alternatives that Gson reads from the capitalized
 * ShoppingCartAlternatives key.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class ShoppingCartAlternativeApi(
    @SerializedName("ShoppingCartAlternatives")
    val shoppingCartAlternatives: List<ShoppingCartAlternative>
)
