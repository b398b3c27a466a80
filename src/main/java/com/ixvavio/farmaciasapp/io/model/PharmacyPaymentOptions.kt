package com.ixvavio.farmaciasapp.io.model

/**
 * Gson matches the key providers by field name, with no SerializedName.
 */
data class PharmacyPaymentOptions(
    val providers: List<PharmacyPaymentProvider>
)
