/*
 * Pairs an offer characteristic's numeric id with its name.
 */
package com.ixvavio.farmaciasapp.io.model

data class OfferCharacteristics(
    val id: Long,
    val name: String
)
