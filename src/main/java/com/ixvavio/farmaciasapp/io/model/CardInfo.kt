/*
 * Gson model of card details, with numberLength read as a string and cvvLength as an integer.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class CardInfo(
    @SerializedName("brand")
    val brand : String,
    @SerializedName("numberLength")
    val numberLength : String,
    @SerializedName("cvvLength")
    val cvvLength : Int
)
