/*
 * Groups the observable holders for the about screen: the loaded settings as plain LiveData, plus
 * a loading flag and any exception, both wrapped in Event and held by SingleLiveEvent.
 */
package com.ixvavio.farmaciasapp.about.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Settings

data class AboutState(
    val settings: MutableLiveData<Settings> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
