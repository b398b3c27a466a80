/*
 * Wraps the providers listed under one payment method.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class PharmacyPaymentOptions(
    val providers: List<PharmacyPaymentProvider>
): Serializable
