/*
 * Gson fills these two fields from the checkout JSON's Orders and SummaryInfo keys.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class CheckoutSummary(
    @SerializedName("Orders") val orders: List<Order>,
    @SerializedName("SummaryInfo") val summaryInfo: SummaryInfo
)
