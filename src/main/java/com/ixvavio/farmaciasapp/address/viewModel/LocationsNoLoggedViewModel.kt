/*
 * Owns the no-login location state, which outlives configuration changes; callers store the picked
 * address and views observe it.
 */
package com.ixvavio.farmaciasapp.address.viewModel

import androidx.lifecycle.ViewModel

import com.ixvavio.farmaciasapp.io.model.GeoAddress

class LocationsNoLoggedViewModel(val state: LocationsNoLoggedState = LocationsNoLoggedState()): ViewModel() {

    fun setLocation(location: GeoAddress?) {
        state.location.value = location
    }

}
