/*
 * Pairs the numeric id of a payment request status with its title.
 */
package com.ixvavio.farmaciasapp.io.model

data class OrderPaymentRequestStatus(
    val id: Long,
    val title: String
)
