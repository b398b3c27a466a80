/*
 * Declares the Retrofit endpoints for support tickets and their chat messages. Tickets are listed
 * per user or per order, created with form fields, and fetched by token and id. Messages are read
 * or posted under a ticket's token and refId, either as text or as a multipart image. Every method
 * is a suspend function returning a Response that the caller must check.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.ChatMessageApi
import com.ixvavio.farmaciasapp.io.model.ChatMessagesApi
import com.ixvavio.farmaciasapp.io.model.ChatTicketApi
import com.ixvavio.farmaciasapp.io.model.ChatTicketsApi
import com.ixvavio.farmaciasapp.io.model.TicketMetadata
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatService {
    /**
     * Pages through tickets with rows and offset, 30 rows from offset 0 by default. onlyOpen is
     * sent as an integer flag. A null userToken makes Retrofit reject the call, because path
     * values cannot be null.
     */
    @GET("/mobile/v2/user/{userId}/{userToken}/support-tickets")
    suspend fun getTickets(
        @Path("userId") userId: String,
        @Path("userToken") userToken: String?,
        @Query("rows") rows: Int = 30,
        @Query("offset") offset: Int = 0,
        @Query("onlyOpen") onlyOpen: Int = 0
    ): Response<ChatTicketsApi>

    /**
     * Uses the same endpoint as createTicket, but with preset email and type values and three
     * rating fields. Retrofit omits any null form field, so a rating left null is not sent at all.
     */
    @FormUrlEncoded
    @POST("/mobile/v2/support-ticket/")
    suspend fun createRateTicket(
        @Field("name") name: String,
        @Field("email") email: String = "help@support-desk.example",
        @Field("message") message: String,
        @Field("type") type: Long = 10,
        @Field("order_id") orderId: Long?,
        @Field("shipping_review_rating") shippingReviewRating: Int?,
        @Field("pharmacy_review_rating") pharmacyReviewRating: Int?,
        @Field("app_review_rating") appReviewRating: Int?,
        @Field("customer_email") customerEmail: String,
        @Field("customer_name") customerName: String?,
        @Field("customer_phone") customerPhone: String?
    ): Response<ChatTicketApi>

    @FormUrlEncoded
    @POST("/mobile/v2/support-ticket/")
    suspend fun createTicket(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("message") message: String,
        @Field("type") type: Long,
        @Field("order_id") orderId: Long?,
        @Field("subject") subject: Long?,
        @Field("metadata") metadata: TicketMetadata
    ): Response<ChatTicketApi>

    @GET("/mobile/v2/support-ticket/{token}/{id}")
    suspend fun getTicket(
        @Path("token") token: String,
        @Path("id") id: String
    ): Response<ChatTicketApi>

    /**
     * Shares its path with addImage. This one posts form-encoded text, while addImage posts a
     * multipart file part.
     */
    @FormUrlEncoded
    @POST("/mobile/v2/support-ticket/{token}/{refId}/message")
    suspend fun addMessage(
        @Path("token") token: String,
        @Path("refId") refId: String,
        @Field("message") message: String
    ): Response<ChatMessageApi>

    @GET("/mobile/v2/support-ticket/{token}/{refId}/message")
    suspend fun getMessages(
        @Path("token") token: String,
        @Path("refId") refId: String
    ): Response<ChatMessagesApi>

    /**
     * Lists the tickets tied to one order. The same rule for a null userToken applies as in
     * getTickets.
     */
    @GET("/mobile/v2/user/{userId}/{userToken}/order/{orderId}/tickets")
    suspend fun getOrderTickets(
        @Path("userId") userId: String,
        @Path("userToken") userToken: String?,
        @Path("orderId") orderId: Long
    ): Response<ChatTicketsApi>

    @Multipart
    @POST("/mobile/v2/support-ticket/{token}/{refId}/message")
    suspend fun addImage(
        @Path("token") token: String,
        @Path("refId") refId: String,
        @Part file: MultipartBody.Part
    ): Response<ChatMessageApi>
}
