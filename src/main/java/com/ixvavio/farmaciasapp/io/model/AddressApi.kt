/*
 * Gson wrapper that unpacks an Address from a response's "Address" key.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class AddressApi(
    @SerializedName("Address")
    val address: Address
)
