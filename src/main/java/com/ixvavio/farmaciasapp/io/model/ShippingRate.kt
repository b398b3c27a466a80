/*
 * Carries one shipping rate, made up of a price, time values and an icon.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills timeInterval and timeType from the snake_case keys time_interval and time_type, and
 * Java serialization also needs TimeType and Icon to be Serializable.
 */
data class ShippingRate(
    val id: Long,
    val price: Double,
    val time: Int,
    @SerializedName("time_interval") val timeInterval: Int,
    @SerializedName("time_type")     val timeType: TimeType,
    val icon: Icon
): Serializable
