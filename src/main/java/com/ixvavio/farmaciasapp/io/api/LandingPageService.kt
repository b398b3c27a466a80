/*
 * Declares the Retrofit endpoints that load landing page data, either the default page or one
 * chosen by numeric id. Both calls send enable_profiler and redirect as query flags that default
 * to 1.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.LandingPageApi
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LandingPageService {

    /**
     * This POST sends no body, and all of its input goes in the query string.
     */
    @POST("/mobile/v2/landing-page/")
    suspend fun getLandingPageData(
        @Query("enable_profiler") enableProfiler: Int = 1,
        @Query("redirect") redirect: Int = 1
    ): Response<LandingPageApi>

    @GET("/mobile/v2/landing-page/{id}/details")
    suspend fun getLandingPageById(
        @Path("id") id: Long,
        @Query("enable_profiler") enableProfiler: Int = 1,
        @Query("redirect") redirect: Int = 1
    ): Response<LandingPageApi>
}
