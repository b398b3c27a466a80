/*
 * Declares one Retrofit endpoint that fetches an offer's details by its numeric id.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.OfferApi
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface OfferService {
    @GET("/mobile/v2/offer/{id}/details")
    suspend fun getOffer(@Path("id") id: Long): Response<OfferApi>
}
