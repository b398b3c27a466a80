/*
 * Declares one Retrofit endpoint that loads the app's settings with a GET.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.SettingsApi
import retrofit2.Response
import retrofit2.http.GET

interface SettingsService {

    @GET("/mobile/v2/app/settings")
    suspend fun getSettings(): Response<SettingsApi>
}
