/*
 * Gives a shipping category with its fastest and cheapest services, which Gson reads from the
 * fastest_service and cheapest_service keys.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PharmacyShipping(
    val category: PharmacyShippingCategory,
    @SerializedName("fastest_service")
    val fastestService: PharmacyShippingService,
    @SerializedName("cheapest_service")
    val cheapestService: PharmacyShippingService,
): Serializable
