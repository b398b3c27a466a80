/*
 * Reports a click interaction by GET with every value in the query string. A null userId is left
 * out, and the Void response carries only the status.
 */
package com.ixvavio.farmaciasapp.io.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LinxService {

    @GET("/engage/search/v3/clicks")
    suspend fun sendEventClicks(
        @Query("apikey") apikey: String,
        @Query("source") source: String,
        @Query("deviceId") deviceId: String,
        @Query("trackingId") trackingId: String,
        @Query("interactionType") interactionType: String,
        @Query("userId") userId: String? = null
    ): Response<Void>

}
