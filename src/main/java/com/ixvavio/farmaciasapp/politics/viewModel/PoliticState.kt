/*
 * Holds what a Politic screen observes: one-shot loading and error events, plus the most recently
 * fetched Politic.
 */
package com.ixvavio.farmaciasapp.politics.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Politic

data class PoliticState(
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val politic: MutableLiveData<Politic> = MutableLiveData()
)
