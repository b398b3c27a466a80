/*
 * Captures the search arguments at construction and, when invoked, forwards each by name to
 * getSearchOffer, with term becoming search and storeId becoming pharmacyId; nullable values are
 * passed on as given without defaults.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.SearchOffersApi
import retrofit2.Response

internal class SearchOfferCall(
    private val repository: SearchRepositoryImpl,
    private val term: String?,
    private val offset: Int,
    private val storeId: Long?,
    private val groups: Map<String, String>?,
    private val filters: Map<String, String>?,
    private val userId: String?
) {
    suspend operator fun invoke(): Response<SearchOffersApi> = repository.autoCompleteService.getSearchOffer(
        search = term,
        offset = offset,
        pharmacyId = storeId,
        groups = groups,
        filters = filters,
        userId = userId
    )
}
