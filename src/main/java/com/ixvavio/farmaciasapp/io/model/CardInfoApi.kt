/*
 * Wraps one CardInfo, which Gson reads from the JSON key card.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class CardInfoApi(
    @SerializedName("card")
    val card: CardInfo
)
