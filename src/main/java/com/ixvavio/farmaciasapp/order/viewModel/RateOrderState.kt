/*
 * Holds the observable state for rating one order: the loaded order, a draft rate that starts as
 * an empty Rate rather than null, and one-shot loading and error events.
 */
package com.ixvavio.farmaciasapp.order.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Order

data class RateOrderState(
    val order: MutableLiveData<Order?> = MutableLiveData(),
    val rate: MutableLiveData<Rate?> = MutableLiveData(Rate()),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
