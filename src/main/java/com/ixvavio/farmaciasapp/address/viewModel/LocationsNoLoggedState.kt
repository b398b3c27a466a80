/*
 * Holds the observable state of the location screen used without a login: the chosen address, plus
 * loading and exception holders for views.
 */
package com.ixvavio.farmaciasapp.address.viewModel

import androidx.lifecycle.MutableLiveData

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.GeoAddress

data class LocationsNoLoggedState(
    val location: MutableLiveData<GeoAddress> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
