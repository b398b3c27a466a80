/*
 * Holds the feature-update screen's exceptions, each wrapped in an Event inside a SingleLiveEvent
 * that is created empty by default.
 */
package com.ixvavio.farmaciasapp.featureUpdate.viewModel

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent

data class FeatureUpdateMainState(
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
