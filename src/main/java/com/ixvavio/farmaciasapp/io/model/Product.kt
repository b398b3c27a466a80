/*
 * Holds one product as parsed by Gson, with the "is_kit" key mapped to isKit and the other keys
 * matching property names.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable only works at runtime if Image and Brand are serializable too.
 */
data class Product(
    val id: Long,
    val name: String,
    val title: String?,
    val type: Int,
    val ean: String,
    val picture: Image,
    @SerializedName("is_kit")
    val isKit: Boolean,
    val brand: Brand?
): Serializable
