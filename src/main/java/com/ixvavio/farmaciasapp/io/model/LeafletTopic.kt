/*
 * Leaflet topic title with an integer position; nothing here sorts by it.
 */
package com.ixvavio.farmaciasapp.io.model

data class LeafletTopic(
    val title: String,
    val position: Int
)
