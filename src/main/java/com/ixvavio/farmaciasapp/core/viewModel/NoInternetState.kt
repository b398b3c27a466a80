/*
 * Carries what NoInternetViewModel publishes: the current user paired with the delivery address,
 * either of which may be null, plus a one-shot exception event.
 */
package com.ixvavio.farmaciasapp.core.viewModel

import androidx.lifecycle.MutableLiveData

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.User

data class NoInternetState(
    val userAndAddress: MutableLiveData<Pair<User?, Address?>> = MutableLiveData(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
