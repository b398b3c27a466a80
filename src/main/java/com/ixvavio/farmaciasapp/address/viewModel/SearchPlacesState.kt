/*
 * Groups the observable state of the place search screen: predictions for a typed query, the
 * detail of a chosen prediction, the device location, and loading and exception holders.
 */
package com.ixvavio.farmaciasapp.address.viewModel

import android.location.Location

import androidx.lifecycle.MutableLiveData

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import com.ixvavio.farmaciasapp.io.model.PlacePrediction

/**
 * Each field gets a fresh holder by default, so separate instances never share observers.
 */
data class SearchPlacesState(
    val placeDetail: MutableLiveData<PlaceDetail> = MutableLiveData(),
    val location: MutableLiveData<Location> = MutableLiveData(),
    val placesPredictions: MutableLiveData<List<PlacePrediction>> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
