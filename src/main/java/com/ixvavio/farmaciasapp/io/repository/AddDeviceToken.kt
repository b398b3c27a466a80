/*
 * Uploads the device token as tokenPush; the returned Response carries no body content.
 */
package com.ixvavio.farmaciasapp.io.repository

import retrofit2.Response

internal suspend fun UserRepositoryImpl.addDeviceToken(safeDeviceToken: String): Response<Void> =
    customerAuthorizationService.updatePushToken(
        createJsonRequestBody("tokenPush" to safeDeviceToken)
    )
