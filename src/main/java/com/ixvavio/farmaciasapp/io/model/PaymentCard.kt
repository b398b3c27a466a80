/*
 * Stores a payment card by holder, optional card name, last four digits, string expiry month and
 * year, and brand.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable
import java.util.Date

data class PaymentCard(
        val id: String,
        val holderName: String,
        val cardName: String?,
        val lastFourCardNumbers: String,
        val expirationMonth: String,
        val expirationYear: String,
        val createdAt: Date,
        val brand: String,
): Serializable
