/*
 * Groups the observable data of a sign-in flow into LiveData holders: the user, the chosen sign-in
 * method, a delivery address and two GeoAddress holders. It also carries separate one-shot loading
 * and error signals.
 */
package com.ixvavio.farmaciasapp.signIn.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.GeoAddress
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Every field defaults to a new holder, so each instance observes its own data. Loading and
 * exception wrap their values in Event inside a SingleLiveEvent rather than plain MutableLiveData.
 */
data class SignInMainState(
    val user: MutableLiveData<User> = MutableLiveData(),

    val signInMethod: MutableLiveData<Int> = MutableLiveData(),

    val deliveryAddress: MutableLiveData<Address> = MutableLiveData(),

    val location: MutableLiveData<GeoAddress> = MutableLiveData(),

    val geoAddress: MutableLiveData<GeoAddress> = MutableLiveData(),


    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),

    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
)
