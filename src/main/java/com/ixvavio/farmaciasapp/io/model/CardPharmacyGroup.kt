/*
 * Bundles an optional store, shipping rate and shipping record, each defaulting to null.
 */
package com.ixvavio.farmaciasapp.io.model

data class CardPharmacyGroup(
    val pharmacy: Store? = null,
    val timePharmacy: PharmacyShippingServiceRate? = null,
    val pharmacyShipping: PharmacyShipping? = null
)
