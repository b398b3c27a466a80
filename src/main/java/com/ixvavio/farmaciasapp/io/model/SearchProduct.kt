/*
 * Describes one product from a search result, with optional brand, images, descriptions and
 * classification lists, plus a favorite flag that stays mutable after creation.
 */
package com.ixvavio.farmaciasapp.io.model

import android.net.Uri

data class SearchProduct(
    val name: String,
    val id: Long,
    val brand: Brand?,
    val page: String,
    val variation: String?,
    val principalImage: Image?,
    val relatedImages: List<Image>?,
    val description: String?,
    val ean: String?,
    val specialties: List<OfferCharacteristics>?,
    val activePrinciples: List<OfferCharacteristics>?,
    val therapeuticClasses: List<OfferCharacteristics>?,
    val isPurchase: Int?,
    var favorite: Boolean = false,
    val clickUrl: String? = null
){
    /**
     * Parses clickUrl and reads its trackingId query parameter; the result is null when clickUrl
     * is null or has no such parameter.
     */
    val trackingId: String? get() = clickUrl?.let{Uri.parse(it).getQueryParameter("trackingId")}
}
