/*
 * Gson binds the snake_case keys address_components and formatted_address to these properties;
 * only the formatted address is declared nullable.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class GeoCoderAddress(@SerializedName("address_components")
                           val addressComponents: List<AddressComponent>,
                           @SerializedName("formatted_address")
                           val formattedAddress: String?)
