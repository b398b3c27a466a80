/*
 * Holds one favorite-item request; invoking it sends body to addFavoriteItem when favorite is
 * true, else to removeFavoriteItem, returning the Retrofit Response unchanged.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.Favorites
import okhttp3.RequestBody
import retrofit2.Response

internal class ProductFavoriteCall(
    private val favorite: Boolean,
    private val repository: SearchRepositoryImpl,
    private val body: RequestBody
) {
    suspend operator fun invoke(): Response<Favorites> =
        if(favorite) repository.autoCompleteService.addFavoriteItem(body)
        else repository.autoCompleteService.removeFavoriteItem(body)
}
