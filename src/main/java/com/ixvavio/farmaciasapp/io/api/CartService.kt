/*
 * Retrofit calls for coupons and for recreating a cart from an order; each returns Response<Void>,
 * so the result lies only in the HTTP status.
 */
package com.ixvavio.farmaciasapp.io.api

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Path

interface CartService {

    @POST("/public/coupon")
    suspend fun applyCoupon(@Body body: RequestBody): Response<Void>

    @DELETE("/public/coupon")
    suspend fun deleteCoupon(): Response<Void>

    @POST("/api/carts/recreate/{orderId}")
    suspend fun redoOrder(@Path("orderId") orderId: String): Response<Void>

    /**
     * Unlike the /public/coupon pair above, these two calls scope the coupon to a pharmacy id in
     * the path.
     */
    @POST("/public/coupon/{pharmacyId}")
    suspend fun applyNewCoupon(
        @Path("pharmacyId") pharmacyId: Long,
        @Body body: RequestBody
    ): Response<Void>

    @DELETE("/public/coupon/{pharmacyId}")
    suspend fun deleteNewCoupon(@Path("pharmacyId") pharmacyId: Long): Response<Void>
}
