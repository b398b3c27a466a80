package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

/**
 * Holds only the distance title read from "distance_from_customer_title".
 */
data class GeolocationPoint(
    @SerializedName("distance_from_customer_title")
    val distanceFromCustomerTitle: String
)
