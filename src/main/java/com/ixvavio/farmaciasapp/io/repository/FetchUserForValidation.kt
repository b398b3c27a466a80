/*
 * Returns getUser's Response as it is; a failed status is not turned into an exception here.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.User
import retrofit2.Response

internal suspend fun UserRepositoryImpl.fetchUserForValidation(): Response<User> =
    customerService.getUser()
