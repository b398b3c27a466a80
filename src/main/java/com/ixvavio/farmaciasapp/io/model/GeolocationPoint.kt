/*
 * Carries a preformatted distance title, and is Serializable so it can go where Java serialization
 * is needed.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GeolocationPoint(
    @SerializedName("distance_from_customer_title")
    val distanceFromCustomerTitle: String
): Serializable
