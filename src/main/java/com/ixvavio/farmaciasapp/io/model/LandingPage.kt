/*
 * Pairs an address with a page, read from the capitalized JSON keys Address and Page.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class LandingPage(
    @SerializedName("Address")
    val address: Address,
    @SerializedName("Page")
    val page: Page
)
