// A plain stand-in for the Places SDK place model, because the served Places SDK cannot load here
// (see api.net.PlacesClient). A field not asked for in the request stays null.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place internal constructor(
    val id: String?,
    val name: String?,
    val address: String?,
    val latLng: LatLng?,
    val addressComponents: AddressComponents?
) {
    enum class Field { ID, NAME, LAT_LNG, ADDRESS, ADDRESS_COMPONENTS }
}

class AddressComponents internal constructor(private val components: List<AddressComponent>) {
    fun asList(): List<AddressComponent> = components
}

/** name is Google's long_name, shortName its short_name; types as Google names them ("route", …). */
class AddressComponent internal constructor(val name: String, val shortName: String?, val types: List<String>)
