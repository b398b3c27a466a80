/*
 * Describes one shipping choice with optional fastest, slower and cheapest rates, an address and
 * extra info; every nested type must also be Serializable.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A missing delivery key yields false, the Kotlin and JVM default alike.
 */
data class ShippingOption(
    val title: String,
    val delivery: Boolean = false,
    val icon: Icon?,
    @SerializedName("fastest_rate")
    val fastestRate: ShippingRate?,
    @SerializedName("slower_rate")
    val slowerRate: ShippingRate?,
    @SerializedName("cheapest_rate")
    val cheapestRate: ShippingRate?,
    @SerializedName("address")
    val address: Address?,
    val info: ShippingOptionInfo?
): Serializable
