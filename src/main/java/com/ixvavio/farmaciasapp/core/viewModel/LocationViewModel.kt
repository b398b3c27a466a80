/*
 * Turns a latitude and longitude into a GeoAddress through GeocoderRepository. The lookup runs
 * inside withLoading, which gets the state's exception event, and the resulting Job is returned.
 */
package com.ixvavio.farmaciasapp.core.viewModel

import androidx.lifecycle.ViewModel

import com.ixvavio.farmaciasapp.io.model.GeoAddress
import com.ixvavio.farmaciasapp.io.repository.GeocoderRepository

import kotlinx.coroutines.Job

open class LocationViewModel(
    private val geocoderRepository: GeocoderRepository = GeocoderRepository.create(),
    val state: LocationState = LocationState()
) : ViewModel() {

    fun getGeoAddress(lat: Double, lng: Double, callback: ((GeoAddress) -> Unit)? = null): Job =
        withLoading(
            exception = state.exception,
        ) {
            // A null result from the repository skips the callback, so the caller hears nothing
            // when no address comes back.
            geocoderRepository.getAddressFromLatLng(lat, lng)?.let {
                callback?.invoke(it)
            }
        }
}
