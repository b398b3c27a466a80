/*
 * Holds a leaflet's items and an optional customer leaflet URL read from JSON.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class Leaflet(
    val content: List<LeafletItem>,
    @SerializedName("customer_leaflet_url")
    val customerLeafletUrl: String?
)
