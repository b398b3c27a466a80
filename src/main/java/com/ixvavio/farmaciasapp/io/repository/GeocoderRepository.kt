/*
 * Declares reverse geocoding from a latitude and longitude to a nullable GeoAddress, with a
 * factory wiring the implementation to the remote API verifier and the geocoder Retrofit service.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.GeoAddress

interface GeocoderRepository {

    companion object {
        fun create() =
            GeocoderRepositoryImpl(RemoteApiVerifier, RetrofitInitializer.geocoderService())
    }

    suspend fun getAddressFromLatLng(lat: Double, lng: Double): GeoAddress?

}
