/*
 * Serializable value holding a store's address parts and optional latitude and longitude.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

/**
 * Every field is nullable, so any part may be absent.
 */
data class StoreAddress(
    val address: String?,
    val cityName: String?,
    val code: String?,
    val complement: String?,
    val neighborhood: String?,
    val number: String?,
    val lat: Double?,
    val lng: Double?
): Serializable
