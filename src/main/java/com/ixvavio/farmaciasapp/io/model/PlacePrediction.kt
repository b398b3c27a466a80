package com.ixvavio.farmaciasapp.io.model

/**
 * One address suggestion from the Places search: the place id, its main text and the rest of the
 * address.
 */
data class PlacePrediction(
    val id: String,
    val title: String?,
    val description: String?
)
