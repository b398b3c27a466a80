/*
 * Keeps the device token as a replace-on-write record. getToken unwraps just the token string,
 * while getDeviceToken returns the whole record, including its upToDate value.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.dao.DeviceTokenDAO
import com.ixvavio.farmaciasapp.io.model.DeviceToken

class DeviceTokenRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val deviceTokenDAO: DeviceTokenDAO
) : Repository(apiVerifier),
    DeviceTokenRepository {
    override suspend fun deleteToken() {
        deviceTokenDAO.deleteDeviceTokens()
    }

    override suspend fun insertToken(token: String, upToDate: Int) {
        // Clearing first makes this insert replace any earlier token instead of adding a second
        // row beside it.
        deviceTokenDAO.deleteDeviceTokens()
        deviceTokenDAO.insertDeviceToken(DeviceToken(token, upToDate))
    }

    override suspend fun getToken(): String? {
        // Null when no token is stored.
        return deviceTokenDAO.getDeviceToken()?.token
    }

    override suspend fun getDeviceToken(): DeviceToken? {
        return deviceTokenDAO.getDeviceToken()
    }
}
