/*
 * Invoking it calls getRelatedCatalogProduct with the pair's first and second values as the two
 * leading arguments and offset by name, returning the Response untouched.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.SearchOffersApi
import kotlin.Pair
import retrofit2.Response

internal class RelatedCatalogProductCall(
    private val repository: SearchRepositoryImpl,
    private val pair: Pair<Long, Long>,
    private val offset: Int
) {
    suspend operator fun invoke(): Response<SearchOffersApi> = repository.autoCompleteService.getRelatedCatalogProduct(
        pair.first, pair.second, offset = offset
    )
}
