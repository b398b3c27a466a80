/*
 * Holds search-screen state for pharmacy and offer suggestions. It loads the current user on
 * creation, then fetches saved search terms and live suggestions from the search repository.
 * Results are written, filtered by type, into the observable fields of the shared state object.
 * When pharmacyId is set or isOnlyItems is true, only "offer" entries are kept; otherwise
 * isAllOptions chooses between every entry and only "pharmacy" ones.
 */
package com.ixvavio.farmaciasapp.search.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.SearchTerm
import com.ixvavio.farmaciasapp.io.model.SuggestOption
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.SearchRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

class SearchSuggestionsViewModel(
    private val searchRepository: SearchRepository = SearchRepository.create(),
    private val userRepository: UserRepository = UserRepository.create(),
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    val state: SearchSuggestionsState = SearchSuggestionsState()
) : ViewModel() {
    /**
     * Read at call time by both fetch methods and passed to the suggestion query, so set it before
     * fetching.
     */
    var pharmacyId: Long? = null

    init {
        withLoading {
            state.user.value = userRepository.getCurrentUser()
        }
    }

    companion object {
        const val PHARMACY = "pharmacy"
        const val OFFER = "offer"
    }

    /**
     * With pharmacyId null and both flags false, only terms of type "pharmacy" are kept. A null
     * list from the repository stays null through the safe call.
     */
    fun getSearchTerms(isAllOptions: Boolean = false, isOnlyItems: Boolean = false) = withLoading(loading = state.loading, exception = state.exception) {
        val terms = searchRepository.getSearchTerms()

        if (pharmacyId == null && !isOnlyItems) {
            if (isAllOptions) {
                state.searchTerms.value = terms
            } else {
                state.searchTerms.value = terms?.filter { it.type == PHARMACY }
            }
        } else {
            state.searchTerms.value = terms?.filter { it.type == OFFER }
        }
    }

    fun getSuggestOptions(search: String, isAllOptions: Boolean = false, isOnlyItems: Boolean = false) = withLoading(loading = state.loading, exception = state.exception) {
        val options = searchRepository.getSuggestOptions(search, pharmacyId)

        if (pharmacyId == null && !isOnlyItems) {
            if (isAllOptions) {
                state.suggestOptions.value = options
            } else {
                state.suggestOptions.value = options?.filter { it.type == PHARMACY }
            }
        } else {
            state.suggestOptions.value = options?.filter { it.type == OFFER }
        }
    }

    /**
     * Unlike the fetch methods, no loading holder is passed here.
     */
    fun clearSuggestOptions() = withLoading(exception = state.exception) {
        state.suggestOptions.value = null
    }

    fun addSuggestOption(suggestOption: SuggestOption) = withLoading(loading = state.loading, exception = state.exception) {
        searchRepository.addSearchTerm(suggestOption)
    }

    /**
     * Reloads the search terms with the same flags, so the shown list drops the deleted term.
     */
    fun deleteSuggestOption(searchTerm: SearchTerm, isAllOptions: Boolean = false, isOnlyItems: Boolean = false) = withLoading(loading = state.loading, exception = state.exception) {
        searchRepository.deleteSearchTerm(searchTerm)
        getSearchTerms(isAllOptions, isOnlyItems)
    }

    fun sendFirebaseNoPayloadEvent(key: String) = withLoading {
        analyticsRepository.noPayloadEvent(key)
    }
}
