/*
 * Carries a total count, a list of offers and an optional search id.
 */
package com.ixvavio.farmaciasapp.io.model

data class SearchOffersApi(
    val total: Int,
    val offers: List<SearchOffer>,
    val searchId: String? = null
)
