/*
 * Gson-mapped address whose fields are all nullable except geolocationPoint, with snake_case JSON
 * keys renamed to camelCase properties. Serializing it needs City and GeolocationPoint to be
 * Serializable as well, or Java serialization throws NotSerializableException.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AddressTransient(
    val id: Long?,
    val street: String?,
    val number: String?,
    val neighborhood: String?,
    val zipcode: String?,
    val complement: String?,
    @SerializedName("reference_point")
    val referencePoint: String?,
    val city: City?,
    val lat: Double?,
    val lng: Double?,
    val address: String?,
    @SerializedName("static_map")
    val staticMap: String?,
    @SerializedName("geolocation_point")
    val geolocationPoint: GeolocationPoint,
): Serializable
