/*
 * Retrofit interface that posts view events, each carried in a RequestBody the caller builds, with
 * the outcome only in the status of a Void response.
 */
package com.ixvavio.farmaciasapp.io.api

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface EventService {

    @POST("/v7/events/views/product")
    suspend fun sendEventProduct(
        @Body requestBody: RequestBody,
    ): Response<Void>

    @POST("/v7/events/views/cart")
    suspend fun sendEventChanceCart(
        @Body requestBody: RequestBody,
    ): Response<Void>

    @POST("/v7/events/views/search")
    suspend fun sendEventSearch(
        @Body requestBody: RequestBody,
    ): Response<Void>

    @POST("/v7/events/views/emptysearch")
    suspend fun sendEventEmptySearch(
        @Body requestBody: RequestBody,
    ): Response<Void>

    /**
     * There is no leading slash, so this path resolves relative to the base URL. The name fills
     * one encoded segment, so any event name can use this call.
     */
    @POST("v7/events/views/{name}")
    suspend fun sendEventLinx(
        @Path("name") name: String,
        @Body params: RequestBody
    ): Response<Void>
}
