/*
 * Updates the user with a body holding only phone, which may be null and is passed as given.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.User
import retrofit2.Response

internal suspend fun UserRepositoryImpl.updateUserPhone(phone: String?): Response<User> =
    customerService.updateUser(
        createJsonRequestBody("phone" to phone)
    )
