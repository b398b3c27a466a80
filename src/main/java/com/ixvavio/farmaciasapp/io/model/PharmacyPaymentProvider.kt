/*
 * One payment provider, given only by its image string.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class PharmacyPaymentProvider(
    val image: String
): Serializable
