/*
 * Converts a latitude and longitude into a GeoAddress using only the first geocoder result. It
 * picks city, state, country, postcode, number, district and street out of that result's address
 * components by type tag.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.GeocoderService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.model.GeoAddress

class GeocoderRepositoryImpl(apiVerifier: ApiVerifier,
                             private val geocoderService: GeocoderService)
    : GeocoderRepository, Repository(apiVerifier) {
    /**
     * Returns null when the http block yields null or the response has no results. Otherwise the
     * first result is the receiver of run, so addressComponents and formattedAddress below come
     * from it.
     */
    override suspend fun getAddressFromLatLng(lat: Double, lng: Double): GeoAddress? {
        return http {
            geocoderService.getAddressFromLatLng("$lat,$lng")
        }?.results?.firstOrNull()?.run {
            // Each lookup takes the first component whose types include the tag, so a missing tag
            // leaves that field null. State uses shortName; the others use longName.
            val city = addressComponents.firstOrNull {
                it.types.contains("administrative_area_level_2") // (cidade)
            }?.longName
            val state = addressComponents.firstOrNull {
                it.types.contains("administrative_area_level_1") // (estado)
            }?.shortName
            val country = addressComponents.firstOrNull {
                it.types.contains("country")
            }?.longName
            val zipCode = addressComponents.firstOrNull {
                it.types.contains("postal_code")
            }?.longName
            val number = addressComponents.firstOrNull {
                it.types.contains("street_number")
            }?.longName
            val district = addressComponents.firstOrNull {
                it.types.contains("sublocality_level_1")
            }?.longName
            val street = addressComponents.firstOrNull {
                it.types.contains("route")
            }?.longName
            // For example, street Rua A, number 10, city Campinas, district Centro and state SP
            // give "Rua A, 10, Campinas, Centro - SP".
            val formatted = "$street, $number, $city, $district - $state"
            GeoAddress(
                description = formatted, city = city, state = state,
                country = country, zipcode = zipCode, number = number,
                neighborhood = district, street = street, formattedAddress = formattedAddress,
                lat = lat, lng = lng
            )
        }
    }
}
