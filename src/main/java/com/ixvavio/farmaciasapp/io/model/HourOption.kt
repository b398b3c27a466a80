/*
 * One opening-hours entry whose times stay as unparsed strings; being Serializable, it can pass
 * through Java serialization, and JSON weekDay fills weekday.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class HourOption(
    @SerializedName("openingTime")
    val openingTime: String,
    @SerializedName("weekDay")
    val weekday: Int,
    @SerializedName("closingTime")
    val closingTime: String,
    @SerializedName("isAlwaysOpen")
    val isAlwaysOpen: Boolean
) : Serializable
