/*
 * Groups the observable holders that the main menu view model writes and a screen observes. The
 * delivery address, loading flag, exceptions and polling messages are wrapped in Event, while the
 * menu type is plain LiveData.
 */
package com.ixvavio.farmaciasapp.home.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.home.view.MenuType
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PollingMessage

/**
 * Every holder defaults to a new empty instance, so a state built without arguments starts with
 * nothing set.
 */
data class MainMenuState(
    val deliveryAddress: SingleLiveEvent<Event<Address?>> = SingleLiveEvent(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val screenType: MutableLiveData<MenuType> = MutableLiveData(),
    val updateMessages: SingleLiveEvent<Event<List<PollingMessage>>> = SingleLiveEvent()
)
