/*
 * Gson fills these Serializable fields from the keys icon-class, png and svg; the hyphenated key
 * needs SerializedName to map.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Icon(
    @SerializedName("icon-class")
    val iconClass: String,
    @SerializedName("png")
    val pngIcon: String,
    @SerializedName("svg")
    val svgIcon: String
) : Serializable
