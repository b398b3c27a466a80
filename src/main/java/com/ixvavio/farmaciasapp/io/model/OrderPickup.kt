/*
 * Names who collects the order, along with their identifying document as text.
 */
package com.ixvavio.farmaciasapp.io.model

data class OrderPickup(
    val name: String,
    val document: String
)
