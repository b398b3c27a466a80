/*
 * Works like ProductFavoriteCall, but invoking it sends body to addStoreFavorite when favorite is
 * true, otherwise to removeStoreFavorite, and returns the Response unchanged.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.Favorites
import okhttp3.RequestBody
import retrofit2.Response

internal class StoreFavoriteCall(
    private val favorite: Boolean,
    private val repository: SearchRepositoryImpl,
    private val body: RequestBody
) {
    suspend operator fun invoke(): Response<Favorites> =
        if(favorite) repository.autoCompleteService.addStoreFavorite(body)
        else repository.autoCompleteService.removeStoreFavorite(body)
}
