/*
 * Describes one shipping service read by Gson: whether it delivers (is_delivery), its name and
 * title, and its fastest and cheapest rates.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PharmacyShippingService(
    @SerializedName("is_delivery")
    val isDelivery: Boolean,
    val name: String,
    val title: String,
    @SerializedName("fastest_rate")
    val fastestRate: PharmacyShippingServiceRate,
    @SerializedName("cheapest_rate")
    val cheapestRate: PharmacyShippingServiceRate,
): Serializable
