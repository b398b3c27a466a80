package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.CardInfoApi
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface UserService {

    /**
     * Brand and number length of a card from its first digits.
     */
    @GET("/api/cards/info/{partNumber}")
    suspend fun getCardInfo(@Path("partNumber") partNumber: String?): Response<CardInfoApi>
}
