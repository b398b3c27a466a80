/*
 * Bundles observable holders for search terms, suggestion options, a user, loading status and
 * exceptions into one state object.
 */
package com.ixvavio.farmaciasapp.search.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.SearchTerm
import com.ixvavio.farmaciasapp.io.model.SuggestOption
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Each holder defaults to a fresh instance, so a no-argument construction starts with no values
 * set; loading and exception use SingleLiveEvent with Event wrappers rather than MutableLiveData.
 */
data class SearchSuggestionsState (
    val searchTerms: MutableLiveData<List<SearchTerm>> = MutableLiveData(),
    val suggestOptions: MutableLiveData<List<SuggestOption>> = MutableLiveData(),
    val user: MutableLiveData<User> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
