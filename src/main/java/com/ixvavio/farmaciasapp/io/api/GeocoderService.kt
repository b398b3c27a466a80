/*
 * Reverse-geocodes a coordinate string through the geocode JSON endpoint, sending the key as a
 * query parameter that a caller may override.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.GeoCoderResults

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface GeocoderService {

    @GET("/maps/api/geocode/json")
    suspend fun getAddressFromLatLng(
        @Query("latlng") latlng: String,
        @Query("key") key: String = "YOUR_GEOCODING_API_KEY"
    ): Response<GeoCoderResults>

}
