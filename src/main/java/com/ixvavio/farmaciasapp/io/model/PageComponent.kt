/*
 * Gson model for one page section, with each hyphenated JSON key read into a differently named
 * field.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

/**
 * One class covers every section shape: each JSON key maps to its own nullable field, and Gson
 * leaves a field null when its key is missing from the payload, so a given section fills only the
 * fields its JSON carries while the rest stay null.
 */
data class PageComponent(
    val type: String,
    val title: String?,
    @SerializedName("banner-slider")
    val banners: List<Banner>?,
    @SerializedName("banner-slim")
    val bannerSlim: List<Banner>?,
    @SerializedName("mosaic-2-squares")
    val mosaic2Squares: List<Banner>?,
    @SerializedName("mosaic-3-squares")
    val mosaic3Squares: List<Banner>?,
    @SerializedName("mosaic-4-squares")
    val mosaic4Squares: List<Banner>?,
    @SerializedName("banner-welcome-cover")
    val bannerWelcomeCover: List<Banner>?,
    @SerializedName("offer-group")
    val offerGroup: OfferGroup?,
    @SerializedName("banner-simple-continer")
    val bannerSimple: List<Banner>?,
    @SerializedName("brand-group")
    val brands: List<Brand>?,
    @SerializedName("catalog-product-group")
    val catalogProduct: CatalogProduct?,
    @SerializedName("pharmacy-group")
    val pharmacyGroup: List<PharmacyGroup>?,
    @SerializedName("department-group")
    val departmentGroup: List<Department>?,
    @SerializedName("custom")
    val textBlock: TextBlock?
)
