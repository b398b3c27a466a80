/*
 * Room table row holding checkout choices: pickup person, note, card, payment method, installments
 * and change.
 */
package com.ixvavio.farmaciasapp.io.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id defaults to 1, so instances built with the default all use the same row.
 */
@Entity(tableName = "shopping_cart_info")
data class ShoppingCartInfo(
    @PrimaryKey var id: Int = 1,
    val pickupAuthorizedPerson: String? = null,
    val shoppingCartObservation: String? = null,
    val selectedCardId: String? = null,
    val paymentMethod: String? = null,
    val installments: Int? = null,
    val changeValue: Double? = null
)
