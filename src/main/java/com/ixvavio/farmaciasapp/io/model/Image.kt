/*
 * Image record read by Gson: a required numeric id plus nullable size-variant strings, each mapped
 * from a snake_case JSON key such as base_url.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements Serializable, so instances can pass through Java serialization.
 */
data class Image(
    @SerializedName("id")
    val imageId: Long,
    @SerializedName("base_url")
    val baseUrl: String?,
    @SerializedName("full_size_high")
    val fullSizeHigh: String?,
    @SerializedName("full_size")
    val fullSize: String?,
    @SerializedName("full_size_low")
    val fullSizeLow: String?,
    @SerializedName("medium_size")
    val mediumSize: String?,
    @SerializedName("medium_size_low")
    val mediumSizeLow: String?,
    @SerializedName("small_size")
    val smallSize: String?,
    @SerializedName("small_size_low")
    val smallSizeLow: String?
) : Serializable
