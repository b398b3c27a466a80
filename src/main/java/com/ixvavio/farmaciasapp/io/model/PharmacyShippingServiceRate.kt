/*
 * Holds one shipping price and time; Gson reads timeTye from the JSON key time_type.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PharmacyShippingServiceRate(
    val price: Double,
    val time: String,
    @SerializedName("time_type")
    val timeTye: TimeType
) : Serializable
