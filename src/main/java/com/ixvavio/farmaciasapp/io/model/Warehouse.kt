/*
 * Describes one pharmacy warehouse as parsed by Gson, covering stock, shipping choices, opening
 * hours, address and prices, with @SerializedName mapping snake_case JSON keys onto these
 * properties.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets instances pass through Java serialization; idOffer is transient, so Gson skips
 * it by default and Java serialization drops it, leaving it to be set in code rather than read
 * from JSON.
 */
data class Warehouse(
    val id: Long,

    val stock: Stock?,

    @SerializedName("shipping_options")
    val shippingOptions: List<ShippingOption>?,

    val hours: List<HourOption>,

    @SerializedName("is_always_open")
    val alwaysOpen: Boolean?,

    @SerializedName("is_pickup")
    val pickup: Boolean?,

    @SerializedName("is_store_pickup")
    val storePickup: Int?,

    val address: AddressTransient?,

    @SerializedName("shipping_title")
    val shippingTitle: String,

    @SerializedName("shipping_price")
    val shippingPrice: Double,

    @SerializedName("shipping_type_title")
    val shippingTypeTitle: String,

    @SerializedName("shipping_icon")
    val shippingIcon: Icon,

    @Transient
    val idOffer: Long? = null,

    @SerializedName("current_weekday_hours_title")
    val currentWeekdayHoursTitle: String?,

    val pharmacy: Pharmacy?,

    @SerializedName("price_original")
    val priceOriginal: Double?,

    @SerializedName("price")
    val price: Double?,

    @SerializedName("percentage_discount")
    val percentageDiscount: Int?
): Serializable
