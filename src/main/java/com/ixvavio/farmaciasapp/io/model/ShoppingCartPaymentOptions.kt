/*
 * Gson fills these properties from the uppercase JSON keys named in each SerializedName
 * annotation.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

/**
 * PIX uses the same CreditPayment shape as CREDIT, and both terminal lists may be null.
 */
data class ShoppingCartPaymentOptions(
    @SerializedName("CREDIT")
    val credit: CreditPayment,
    @SerializedName("PIX")
    val pix: CreditPayment,
    @SerializedName("TERMINAL_DEBIT")
    val terminalDebit: List<String>?,
    @SerializedName("TERMINAL_CREDIT")
    val terminalCredit: List<String>?
)
