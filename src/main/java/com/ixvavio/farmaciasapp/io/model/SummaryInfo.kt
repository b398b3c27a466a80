/*
 * Carries an order summary that Gson fills from JSON: customer, item count, each monetary total as
 * a Double, plus nested payment and address objects.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class SummaryInfo(
    @SerializedName("Customer") val customer: Customer,
    @SerializedName("total_items") val totalItems: Int,
    @SerializedName("total_items_value") val totalItemsValue: Double,
    @SerializedName("total_shipping_value") val totalShippingValue :Double,
    @SerializedName("total_discount_value") val totalDiscountValue: Double,
    @SerializedName("total_credits_value") val totalCreditsValue: Double,
    @SerializedName("total_value") val totalValue: Double,
    val payment: SummaryInfoPayment,
    val address: Address

)
