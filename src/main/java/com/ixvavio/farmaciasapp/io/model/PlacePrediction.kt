/*
 * Serializable place suggestion: a required id, with optional title and description text.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class PlacePrediction(
    val id: String,
    val title: String?,
    val description: String?
) : Serializable
