/*
 * Declares the Retrofit GET call for coupons, optionally filtered by pharmacy ids and active flag,
 * returning the raw HTTP response.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.Promotions
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface PromotionsService {
    @GET("/public/coupon/")
    suspend fun getPromotions(
        @Query("pharmacies") pharmacyId: List<Long>? = null,
        @Query("isActive") isActive: Boolean? = null,
    ): Response<List<Promotions>>
}
