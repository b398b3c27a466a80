/*
 * Retrofit interface that fetches each static content page, such as the privacy policy, terms of
 * use and about-us, as a Politic model.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.Politic

import retrofit2.Response
import retrofit2.http.GET

/**
 * This must be a const so it can be spliced into the annotation strings, because Kotlin accepts
 * only compile-time constants there.
 */
private const val CONTENT_PATH = "/public/v1/content"

interface PoliticsService {

    @GET("$CONTENT_PATH/privacy-policy")
    suspend fun getPrivacyPolicy(): Response<Politic>

    @GET("$CONTENT_PATH/terms-of-use")
    suspend fun getTermsOfUse(): Response<Politic>

    @GET("$CONTENT_PATH/exchange-return-policy")
    suspend fun getExchangeReturnPolicy(): Response<Politic>

    @GET("$CONTENT_PATH/about-us")
    suspend fun getAboutUs(): Response<Politic>

    @GET("$CONTENT_PATH/common-questions")
    suspend fun getCommonQuestions(): Response<Politic>

    @GET("$CONTENT_PATH/summary")
    suspend fun getSummary(): Response<Politic>

}
