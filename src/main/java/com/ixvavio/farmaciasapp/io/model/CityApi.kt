/*
 * Wraps a single city under the top-level City JSON key.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class CityApi(
    @SerializedName("City") val city: City
)
