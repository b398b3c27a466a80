package com.ixvavio.farmaciasapp.io.model

/**
 * Holds only an id and a quantity, with no range check here.
 */
data class LocalShoppingCart(
    val id:Long,
    val quantity:Int
)
