/*
 * Pairs the current user, kept as MutableLiveData, with a one-shot exception event as the state
 * behind ValidUserLoggedViewModel.
 */
package com.ixvavio.farmaciasapp.address.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.User

data class ValidUserLoggedState(
    val user: MutableLiveData<User> = MutableLiveData(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
