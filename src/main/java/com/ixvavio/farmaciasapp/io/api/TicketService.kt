/*
 * Retrofit interface for support tickets. Each call is suspend and returns a Response, so callers
 * must check its status themselves. Paths start with "/", so Retrofit resolves them from the host
 * and ignores any path in the base URL.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.ChatResponse
import com.ixvavio.farmaciasapp.io.model.FreshdeskReason
import com.ixvavio.farmaciasapp.io.model.PollingMessage
import com.ixvavio.farmaciasapp.io.model.Tickets
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Support tickets. The prefix is "public" for a guest and "private" for a signed-in user.
 */
interface TicketService {

    /**
     * status is one of the values the tabs pass, such as "open" or "closed"; page comes from the
     * caller.
     */
    @GET("/{prefix}/v1/tickets")
    suspend fun getTickets(
        @Path("prefix") prefix: String,
        @Query("status") status: String,
        @Query("page") page: Int
    ): Response<Tickets>

    /**
     * Fixed path with no prefix, so it is the same for guests and signed-in users.
     */
    @GET("/v1/tickets/reasons")
    suspend fun getTicketReasons(): Response<List<FreshdeskReason>>

    @POST("/{prefix}/v1/tickets")
    suspend fun createTicketFromHelpCenter(
        @Path("prefix") prefix: String,
        @Body body: RequestBody
    ): Response<ChatResponse>

    /**
     * Fixed "/api" path with no prefix; the ticket data is in the request body.
     */
    @POST("/api/v1/tickets/order")
    suspend fun createTicketFromOrder(@Body body: RequestBody): Response<ChatResponse>

    @POST("/{prefix}/v1/tickets/{ticketId}/messages")
    suspend fun sendMessage(
        @Path("prefix") prefix: String,
        @Path("ticketId") ticketId: String,
        @Body body: RequestBody
    ): Response<ChatResponse>

    /**
     * Three form parts: user id, message body and file, each built by the caller as a
     * MultipartBody.Part.
     */
    @Multipart
    @POST("/{prefix}/v1/tickets/{ticketId}/attachments")
    suspend fun sendAttachment(
        @Path("prefix") prefix: String,
        @Path("ticketId") ticketId: String,
        @Part userFreshdeskId: MultipartBody.Part,
        @Part body: MultipartBody.Part,
        @Part file: MultipartBody.Part
    ): Response<ChatResponse>

    /**
     * Fetches a single ticket with its messages by ticket id.
     */
    @GET("/{prefix}/v1/tickets/{ticketId}")
    suspend fun getMessage(
        @Path("prefix") prefix: String,
        @Path("ticketId") ticketId: String
    ): Response<ChatResponse>

    /**
     * Returns a list of PollingMessage for the user identified by the prefix, with no ticket id in
     * the path.
     */
    @GET("/{prefix}/v1/tickets/polling")
    suspend fun getPollingMessage(@Path("prefix") prefix: String): Response<List<PollingMessage>>
}
