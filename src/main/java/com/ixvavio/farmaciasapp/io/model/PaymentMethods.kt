/*
 * Splits payment methods into online and offline lists, either of which may be null.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class PaymentMethods(
    val online: List<PaymentMethod>?,
    val offline: List<PaymentMethod>?,
): Serializable
