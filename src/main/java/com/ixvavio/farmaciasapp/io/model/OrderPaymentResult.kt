/*
 * Wraps a payment outcome as one status string, serializable so OrderPaymentRequest can serialize.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class OrderPaymentResult(
    val status: String
) : Serializable
