/*
 * Holds id lists of favorite items and pharmacies; either may be null.
 */
package com.ixvavio.farmaciasapp.io.model

data class Favorites(
    val items: List<Long>?,
    val pharmacies: List<Long>?,
)
