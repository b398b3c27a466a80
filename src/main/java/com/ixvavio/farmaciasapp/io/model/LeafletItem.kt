/*
 * Pairs one leaflet topic with the text that topic carries.
 */
package com.ixvavio.farmaciasapp.io.model

data class LeafletItem(
    val topic: LeafletTopic,
    val value: String
)
