/*
 * Returns the raw getUser Response, so callers must check its status and body.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.User
import retrofit2.Response

internal suspend fun UserRepositoryImpl.fetchUserForLogin(): Response<User> =
    customerService.getUser()
