/*
 * Holds the observable state for editing an address: the place detail is a MutableLiveData that
 * keeps its latest value, while the edited address, the loading flag and exceptions go out through
 * SingleLiveEvent.
 */
package com.ixvavio.farmaciasapp.address.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PlaceDetail

data class EditAddressState(
    val editPlaceDetail: MutableLiveData<PlaceDetail> = MutableLiveData(),
    val editUserAddress: SingleLiveEvent<Address> = SingleLiveEvent(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
