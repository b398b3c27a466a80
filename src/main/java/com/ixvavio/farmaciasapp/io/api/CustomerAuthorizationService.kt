/*
 * Retrofit interface for sign-in and session calls: e-mail OTP, Google and Facebook login, token
 * refresh, e-mail and password login, signup, and push-token registration. Each sign-in style call
 * returns a Token, while the OTP request, password recovery and push-token changes report only
 * through the status of a Void response.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.Token

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

interface CustomerAuthorizationService {

    @POST("/public/auth/otp")
    suspend fun confirmEmailOTP(@Body params: RequestBody): Response<Token>

    @POST("/public/auth/email")
    suspend fun requestEmailOTP(@Body params: RequestBody): Response<Void>

    @POST("/public/auth/social/google")
    suspend fun loginWithGoogle(@Body params: RequestBody): Response<Token>

    @POST("/public/auth/social/facebook")
    suspend fun loginWithFacebook(@Body params: RequestBody): Response<Token>

    @POST("/public/auth/refresh")
    suspend fun refreshTokens(@Body params: RequestBody): Response<Token>

    @PATCH("/api/auth/device")
    suspend fun updatePushToken(@Body params: RequestBody): Response<Void>

    @DELETE("/api/auth/device")
    suspend fun deletePushToken(): Response<Void>

    /**
     * The older e-mail and password sign-in: true when no account has this e-mail yet.
     */
    @GET("/public/auth/email/available")
    suspend fun checkEmailAvailable(@Query("email") email: String?): Response<Boolean>

    /**
     * This returns the same Token type as the social logins and createUser, so a caller can handle
     * every sign-in path the same way.
     */
    @POST("/public/auth/login")
    suspend fun loginWithEmail(@Body params: RequestBody): Response<Token>

    @POST("/public/auth/password/recover")
    suspend fun recoverPassword(@Body params: RequestBody): Response<Void>

    @POST("/public/auth/signup")
    suspend fun createUser(@Body params: RequestBody): Response<Token>
}
