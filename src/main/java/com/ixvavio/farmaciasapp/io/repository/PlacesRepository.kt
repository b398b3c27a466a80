/*
 * Declares text search for place predictions and detail lookup by id, with create wiring the
 * implementation to PlacesApi.placesClient.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.PlacesApi
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import com.ixvavio.farmaciasapp.io.model.PlacePrediction

interface PlacesRepository {
    suspend fun queryPlaces(query: String): List<PlacePrediction>?

    suspend fun getPlaceDetail(id: String): PlaceDetail?

    companion object {
        fun create() = PlacesRepositoryImpl(PlacesApi.placesClient)
    }
}
