/*
 * Wraps the checkout summary under the top-level CheckoutSummary JSON key.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class CheckoutSummaryApi(
    @SerializedName("CheckoutSummary") val checkoutSummary: CheckoutSummary
)
