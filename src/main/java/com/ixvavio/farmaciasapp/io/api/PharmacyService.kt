/*
 * Declares the Retrofit endpoints for a pharmacy, chosen by id in the path. One returns the
 * pharmacy's details and the other its shipping data, each wrapped in a Response.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.PharmacyApi
import com.ixvavio.farmaciasapp.io.model.PharmacyShipping
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface PharmacyService {
    @GET("/mobile/v2/pharmacy/{pharmacyId}/details")
    suspend fun getPharmacy(
        @Path("pharmacyId") pharmacyId: Long
    ): Response<PharmacyApi>

    @GET("/mobile/v2/pharmacy/{pharmacyId}/shipping")
    suspend fun getPharmacyShipping(
        @Path("pharmacyId") pharmacyId: Long
    ): Response<PharmacyShipping>
}
