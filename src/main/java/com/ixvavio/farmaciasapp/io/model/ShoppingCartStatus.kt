/*
 * Holds a shopping cart status as a numeric id and a title.
 */
package com.ixvavio.farmaciasapp.io.model

data class ShoppingCartStatus(
    val id: Long,
    val title: String
)
