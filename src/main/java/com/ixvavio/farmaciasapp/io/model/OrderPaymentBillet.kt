/*
 * Holds the payment slip details that Gson reads from JSON; every field is nullable, so any of
 * them may be absent, and the amount arrives as text rather than a number.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class OrderPaymentBillet(
    @SerializedName("valid_until")
    val validUntil: String?,
    @SerializedName("partner_number")
    val partnerNumber: String?,
    @SerializedName("bar_code")
    val barCode: String?,
    val value: String?,
    val url: String?
)
