/*
 * Groups the LiveData the pharmacy screen observes: the loaded Pharmacy, and loading and exception
 * signals wrapped in Event. Each default builds new holders, so separate instances share nothing.
 */
package com.ixvavio.farmaciasapp.pharmacy.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Pharmacy

data class PharmacyState(
        val pharmacy: MutableLiveData<Pharmacy> = MutableLiveData(),
        val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
        val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
