/*
 * Gson wrapper that unpacks a single address from the JSON key UserAddress.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class UserAddressApi(
    @SerializedName("UserAddress")
    val userAddress: UserAddress
)
