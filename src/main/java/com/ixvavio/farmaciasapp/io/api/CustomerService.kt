/*
 * Retrofit interface for the signed-in account, covering profile, phone validation, account
 * removal and its revocation, addresses, payment cards, badges and notifications. Address calls
 * and most card calls return the whole collection as a MutableList, and the notification read
 * calls return the full UserNotificationApi, so the caller gets the updated collection in the same
 * response. In the card group, deletePaymentCard returns Void instead.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.Badges
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.io.model.Success
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.model.UserNotificationApi

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface CustomerService {

    @GET("/api/account")
    suspend fun getUser(): Response<User>

    @PUT("/api/account/validate-phone")
    suspend fun validateCode(@Body params: RequestBody): Response<User>

    @PUT("/api/account")
    suspend fun updateUser(@Body params: RequestBody): Response<User>

    /**
     * This is a PATCH with no body on /api/account, a path it shares with getUser, updateUser and
     * deleteUser; only the HTTP method tells them apart.
     */
    @PATCH("/api/account")
    suspend fun revokeAccountRemoval(): Response<User>

    @DELETE("/api/account")
    suspend fun deleteUser(): Response<Success>

    @GET("/api/addresses")
    suspend fun getAddresses(): Response<MutableList<Address>>

    @PUT("/api/addresses/{id}")
    suspend fun updateAddress(@Path("id") id: String, @Body params: RequestBody): Response<MutableList<Address>>

    @POST("/api/addresses")
    suspend fun addAddress(@Body params: RequestBody): Response<MutableList<Address>>

    @DELETE("/api/addresses/{id}")
    suspend fun deleteAddress(@Path("id") id: String): Response<MutableList<Address>>

    @GET("/api/cards")
    suspend fun getPaymentCards(): Response<MutableList<PaymentCard>>

    @POST("/api/cards")
    suspend fun addPaymentCard(@Body params: RequestBody): Response<MutableList<PaymentCard>>

    @PATCH("/api/cards/{id}")
    suspend fun updatePaymentCard(@Path("id")id: String?, @Body params: RequestBody): Response<MutableList<PaymentCard>>

    @DELETE("/api/cards")
    suspend fun deleteAllPaymentCards(): Response<MutableList<PaymentCard>>

    @DELETE("/api/cards/{id}")
    suspend fun deletePaymentCard(@Path("id")id: String?): Response<Void>

    @GET("/api/account/badges")
    suspend fun getBadges(): Response<Badges>

    @GET("/api/notifications")
    suspend fun getNotifications(): Response<UserNotificationApi>

    @PUT("/api/notifications/read")
    suspend fun readAllNotifications(): Response<UserNotificationApi>

    /**
     * This marks one notification by its Long id, whereas readAllNotifications above is a PUT with
     * no id.
     */
    @PUT("/api/notifications/{id}/read")
    suspend fun readNotification(@Path("id") id: Long): Response<UserNotificationApi>

}
