/*
 * Wraps the user's card list under the UserCreditCards JSON key.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class CreditCardApi(
    @SerializedName("UserCreditCards") val creditCards: List<CreditCard>
)
