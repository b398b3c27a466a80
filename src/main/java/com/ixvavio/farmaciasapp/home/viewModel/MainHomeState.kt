/*
 * Holds the main home screen's state: the shopping cart as persisted LiveData, and favorites
 * results and errors as one-shot events wrapped in Event.
 */
package com.ixvavio.farmaciasapp.home.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.ShoppingCart

data class MainHomeState(
    val shoppingCart: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val favorites: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
