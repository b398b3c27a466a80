/*
 * Records a payment's method, card details, installments and result. changeFor is its only
 * nullable field.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable
import java.util.Date

data class OrderPaymentRequest(
    val id: String,
    val updatedAt: Date,
    val method: String,
    val amount: Double,
    val cardId: String,
    val lastCardNumber: String,
    val installments: Int,
    val changeFor: Double?,
    val result: OrderPaymentResult
) : Serializable
