/*
 * Holds three optional mobile images; Gson fills two from snake_case JSON keys.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class MobileImage(
    val mobile: Image?,
    @SerializedName("mobile_cover")
    val mobileCover: Image?,
    @SerializedName("banner_simple_thin")
    val bannerSimpleThin: Image?
)
