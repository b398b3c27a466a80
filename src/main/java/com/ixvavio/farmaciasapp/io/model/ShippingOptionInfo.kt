/*
 * Holds an id, pharmacy, address and current-weekday hours title; Serializable so ShippingOption
 * can nest it.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ShippingOptionInfo(
    val id: Long,
    val pharmacy: Pharmacy,
    val address: AddressTransient,
    @SerializedName("current_weekday_hours_title")
    val currentWeekdayHoursTitle: String
): Serializable
