/*
 * Describes one installment choice from JSON: its option label, price and interest rate.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class OrderPaymentInstallment(
    val option: String?,
    val price: Double,
    @SerializedName("interest_rate")
    val interestRate: Double
)
