package com.ixvavio.farmaciasapp.home.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.Badges
import com.ixvavio.farmaciasapp.io.model.User

/**
 * State class containing all the live data filled by the [ProfileMenuViewModel]
 */
data class ProfileMenuState(
    val user: MutableLiveData<User> = MutableLiveData(),
    val badges: MutableLiveData<Badges> = MutableLiveData(),
    val deliveryAddress: SingleLiveEvent<Address> = SingleLiveEvent(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
