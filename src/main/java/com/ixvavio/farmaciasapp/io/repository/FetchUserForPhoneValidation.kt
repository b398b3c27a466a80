/*
 * Same getUser request as the other fetches; nothing here reads or sends the phone.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.User
import retrofit2.Response

internal suspend fun UserRepositoryImpl.fetchUserForPhoneValidation(): Response<User> =
    customerService.getUser()
