package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

/**
 *
 * @param quantity quantity installments
 */
data class InstallmentRate(
    val quantity: Int,
    val value: Double,
    @SerializedName("total_value")
    val total: Double,
    @SerializedName("interest_value")
    val interest: Int,
    @SerializedName("best_option")
    val bestOption: Boolean
)
