/*
 * Describes one pharmacy offer read from JSON by Gson, where each @SerializedName maps a
 * snake_case key to a camelCase property.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

/**
 * Java serialization of an Offer succeeds only if the nested Product, Pharmacy, Tag and Warehouse
 * values are serializable too.
 */
data class Offer (
    val id: Long,
    val product: Product?,
    val pharmacy: Pharmacy,
    @SerializedName("price_original") val priceOriginal: Double,
    @SerializedName("price") val price: Double,
    @SerializedName("percentage_discount") val percentageDiscount: Int,
    @SerializedName("finish_message") val finishMessage: String?,
    @SerializedName("share_url") val shareUrl: String?,
    @SerializedName("views_count") val viewsCount: Int?,
    @SerializedName("start_date") val startDate: Date?,
    @SerializedName("finish_date") val finishDate: Date?,
    @SerializedName("is_offer_launch") val isOfferLaunch: Boolean?,
    @SerializedName("is_today_offer") val isTodayOffer: Boolean?,
    @SerializedName("is_on_promotion") val isOnPromotion: Boolean?,
    @SerializedName("is_sponsored") val isSponsored: Boolean?,
    val tag: Tag?,
    @SerializedName("units_available") val unitsAvailable: Int?,
    @SerializedName("units_for_checkout") val unitsForCheckout: Int?,
    @SerializedName("shipping_price") val shippingPrice: Double?,
    val warehouses: List<Warehouse>?
) : Serializable
