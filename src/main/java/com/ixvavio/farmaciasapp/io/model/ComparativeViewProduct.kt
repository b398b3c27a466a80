/*
 * Pairs a search offer with a search product; either may be null.
 */
package com.ixvavio.farmaciasapp.io.model

data class ComparativeViewProduct(
    val offer: SearchResultOffer?,
    val product: SearchProduct?
)
