/*
 * Holds one product as read from a JSON response: its offers, cheapest price and shipping cost,
 * delivery times, classification lists and display hints. SerializedName maps each snake_case key
 * to its property, and every other field uses its property name as the key. Nullable fields may
 * hold null when their key is missing or null.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

/**
 * Only manufacturer and tags declare defaults, so Kotlin callers may leave out just those two. The
 * offers and pictures lists are nullable, so readers must handle null as well as an empty list.
 */
data class OfferProduct (
    val id : Long,
    val name : String,
    val type : String,
    val ean : String?,
    val brand : Brand?,
    val picture : Image,
    val page : String?,
    val pictures : List<Image>?,
    val description : String?,
    @SerializedName("cheapest_offer_price") val cheapestOfferPrice : Double,
    @SerializedName("cheapest_shipping_cost") val cheapestShippingCost : Double,
    @SerializedName("fastest_time") val fastestTime : Int,
    @SerializedName("slower_time") val slowerTime : Int,
    val offers : List<Offer>?,
    @SerializedName("therapeutic_classes") val therapeuticClasses : List<OfferCharacteristics>?,
    val specialties : List<OfferCharacteristics>?,
    @SerializedName("active_principles") val activePrinciples : List<OfferCharacteristics>?,
    val symptoms : List<OfferCharacteristics>?,
    @SerializedName("selected_offer_id") val selectedOfferId : Long?,
    @SerializedName("selected_warehouse_id") val selectedWarehouseId : Long?,
    @SerializedName("time_type") val timeType : String?,
    @SerializedName("time_icon") val timeIcon : Icon?,
    val leaflet : Leaflet?,
    @SerializedName("time_title") val timeTitle : String?,
    @SerializedName("smart_action") val smartAction : SmartAction?,
    @SerializedName("shipping_icon") val shippingIcon : Icon?,
    @SerializedName("shipping_type_title") val shippingTypeTitle : String?,
    @SerializedName("shipping_title") val shippingTitle : String?,
    @SerializedName("shipping_price") val shippingPrice : Double?,
    val visibilities : Visibilities?,
    val manufacturer : String? = null,
    val tags : List<Tag>? = null
)
