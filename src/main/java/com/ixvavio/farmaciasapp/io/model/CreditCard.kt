/*
 * A saved card as Gson reads it: snake_case keys map onto camelCase fields, and id, provider and
 * status keep their names.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CreditCard(
    val id: Long,
    @SerializedName("holder_name") val holderName: String,
    @SerializedName("last_number_part") val lastNumberPart: String,
    @SerializedName("expiration_month") val expirationMonth: String,
    @SerializedName("expiration_year") val expirationYear: String,
    val provider: CreditCardProvider,
    val status: CreditCardStatus
): Serializable
