/*
 * Gson wrapper that reads the "PaymentMethods" JSON array into a list.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class PaymentMethodApi(
    @SerializedName("PaymentMethods")
    val paymentMethods: List<PaymentMethod>
)
