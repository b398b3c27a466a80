/*
 * Holds the observable outputs of the orders view model: the order list persists for
 * re-observation, while loading, outcomes and errors go out as Event-wrapped one-shot values.
 */
package com.ixvavio.farmaciasapp.order.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Order

data class OrdersState(
    val orders: MutableLiveData<List<Order>> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val rateOrderSuccess: SingleLiveEvent<Event<Int>> = SingleLiveEvent(),
    val redoOrderSuccess: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
