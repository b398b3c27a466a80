/*
 * Holds the one-shot exception event that LocationViewModel hands to withLoading.
 */
package com.ixvavio.farmaciasapp.core.viewModel

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent

data class LocationState(
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
