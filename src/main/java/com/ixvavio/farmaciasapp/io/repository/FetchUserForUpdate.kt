/*
 * Issues only a read through getUser; no user data is sent with this request.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.User
import retrofit2.Response

internal suspend fun UserRepositoryImpl.fetchUserForUpdate(): Response<User> =
    customerService.getUser()
