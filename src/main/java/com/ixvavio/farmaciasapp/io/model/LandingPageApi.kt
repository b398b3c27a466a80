/*
 * Top-level wrapper whose single field is read from the LandingPage JSON key.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class LandingPageApi(
    @SerializedName("LandingPage")
    val landingPage: LandingPage
)
