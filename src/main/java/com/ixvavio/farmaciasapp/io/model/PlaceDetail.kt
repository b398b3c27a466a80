/*
 * Holds a place's id, name, coordinates and address parts, all nullable; complement,
 * referencePoint and title default to an empty string, so a caller that omits them gets blank text
 * rather than null.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class PlaceDetail(
    val id: String?,
    val name: String?,
    val addressDescription: String?,
    val lat: Double?,
    val lng: Double?,
    val street: String?,
    val number: String?,
    val neighborhood: String?,
    val postalCode: String?,
    val country: String?,
    val countryCode: String?,
    val state: String?,
    val stateCode: String?,
    val city: String?,
    val complement: String? = "",
    val referencePoint: String? = "",
    val title: String? = ""
) : Serializable
