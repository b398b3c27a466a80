/*
 * Wraps customerService.getUser unchanged; the other fetchUserFor functions make the identical
 * call.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.User
import retrofit2.Response

internal suspend fun UserRepositoryImpl.fetchUserForCreate(): Response<User> =
    customerService.getUser()
