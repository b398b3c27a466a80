/*
 * Holds the observable state that HomeViewModel writes and a screen observes. The current user and
 * shopping cart are MutableLiveData holding their latest value. The open-ticket flag, polling
 * messages and exceptions are SingleLiveEvent values, each wrapped in Event.
 */
package com.ixvavio.farmaciasapp.home.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.PollingMessage
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.User

data class HomeState(
    val currentUser: MutableLiveData<User> = MutableLiveData(),
    val shoppingCart: MutableLiveData<ShoppingCart?> = MutableLiveData(),
    val openTickets: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val pollingUpdate: SingleLiveEvent<Event<List<PollingMessage>>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
)
