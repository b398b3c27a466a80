/*
 * Drives place search by running repository lookups inside withLoading and writing their results
 * into the shared state for the view to observe.
 */
package com.ixvavio.farmaciasapp.address.viewModel

import android.location.Location

import androidx.lifecycle.ViewModel

import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.PlacePrediction
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.PlacesRepository

import kotlinx.coroutines.Job

class SearchPlacesViewModel(
    private val placesRepository: PlacesRepository = PlacesRepository.create(),
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    val state: SearchPlacesState = SearchPlacesState()
): ViewModel() {

    /**
     * The state's loading and exception holders are passed in, so the view can track progress and
     * errors for this query.
     */
    fun getPlacesPredictions(query: String): Job =
        withLoading(exception = state.exception, loading = state.loading) {
            state.placesPredictions.value = placesRepository.queryPlaces(query)
        }

    fun getPlaceDetail(prediction: PlacePrediction): Job =
        withLoading(exception = state.exception, loading = state.loading) {
            state.placeDetail.value = placesRepository.getPlaceDetail(prediction.id)
        }

    fun clearPredictions() {
        // Observers receive null here, not an empty list, and must handle it.
        state.placesPredictions.value = null
    }

    /**
     * None of the state's holders are passed, so this analytics call does not touch the screen's
     * loading or exception holders.
     */
    fun sendFirebaseEvent(key: String): Job = withLoading {
        analyticsRepository.noPayloadEvent(key)
    }

    fun setLocation(location: Location) {
        state.location.value = location
    }
}
