/*
 * Declares storage for the device token, with a factory that wires the implementation to the
 * remote API verifier and the token DAO from the database initializer.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.model.DeviceToken

interface DeviceTokenRepository {

    companion object {
        fun create() =
            DeviceTokenRepositoryImpl(RemoteApiVerifier, DatabaseInitializer.deviceTokenDao())
    }

    suspend fun deleteToken()

    /**
     * Callers that omit upToDate store 0.
     */
    suspend fun insertToken(token: String, upToDate: Int = 0)

    suspend fun getToken(): String?

    suspend fun getDeviceToken(): DeviceToken?

}
