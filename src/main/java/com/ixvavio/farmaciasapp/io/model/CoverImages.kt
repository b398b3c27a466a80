/*
 * Reads only the mobile_profile_cover image from the JSON cover images object.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CoverImages(
    @field:SerializedName("mobile_profile_cover") val image: Image
): Serializable
