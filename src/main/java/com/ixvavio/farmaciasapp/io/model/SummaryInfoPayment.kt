/*
 * Describes the chosen payment method; card, change_for amount and installment are nullable and
 * may arrive absent.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class SummaryInfoPayment (
    val method: PaymentMethod,
    val card: CreditCard?,
    @SerializedName("change_for") val changeValue:Int?,
    val installment: InstallmentRate?
)
