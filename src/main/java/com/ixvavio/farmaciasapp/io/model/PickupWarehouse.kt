/*
 * Pickup warehouse with its pharmacy, address, opening hours and open and pickup flags;
 * @SerializedName maps snake_case JSON keys to properties.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class PickupWarehouse(
    val id: Long,
    val pharmacy: Pharmacy,
    val address: AddressTransient,
    val hours: List<HourOption>,
    @SerializedName("current_weekday_hours_title") val currentWeekdayHoursTitle: String,
    @SerializedName("is_always_open") val isAlwaysOpen: Boolean,
    @SerializedName("is_pickup") val isPickup: Boolean
)
