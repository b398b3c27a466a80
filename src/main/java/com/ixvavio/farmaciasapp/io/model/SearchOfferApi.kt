/*
 * Gson reads the single SearchOffer held under the response's "Offers" key, not a list.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class SearchOfferApi(
    @SerializedName("Offers")
    val offers: SearchOffer
)
