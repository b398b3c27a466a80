package com.ixvavio.farmaciasapp.io.model

/**
 * id is mutable and defaults to 1; other fields default to null.
 */
data class ShoppingCartInfo(
    var id: Int = 1,
    val pickupAuthorizedPerson: String? = null,
    val shoppingCartObservation: String? = null,
    val selectedCardId: String? = null,
    val paymentMethod: String? = null,
    val installments: Int? = null,
    val changeValue: Double? = null
)
