/*
 * Gson wrapper reading the address list from the JSON key UserAddresses.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class UserAddressesApi(
    @SerializedName("UserAddresses")
    val userAddresses: List<UserAddress>
)
