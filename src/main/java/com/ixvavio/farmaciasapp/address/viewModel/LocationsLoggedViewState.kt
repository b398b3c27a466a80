/*
 * Holds what LocationsLoggedViewModel publishes: setting a delivery address writes both address
 * fields, fetching writes only currentDeliveryAddress, and withLoading reports through loading and
 * exception.
 */
package com.ixvavio.farmaciasapp.address.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Address

/**
 * userAddressToValid is a plain var, so changing it notifies no observer.
 */
data class LocationsLoggedViewState(
    val deliveryAddress: MutableLiveData<Address> = MutableLiveData(),
    val currentDeliveryAddress: MutableLiveData<Address> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    var userAddressToValid: Address? = null
)
