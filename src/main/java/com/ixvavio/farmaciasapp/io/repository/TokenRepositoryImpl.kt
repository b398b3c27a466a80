/*
 * Keeps the single locally stored Token record up to date. getToken makes sure that record carries
 * a device identifier, creating a random UUID the first time. refreshToken sends the stored
 * refresh token to the authorization service and stores the tokens it returns, keeping the
 * existing device identifier.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.CustomerAuthorizationService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.dao.TokenDAO
import com.ixvavio.farmaciasapp.io.model.Token
import java.util.UUID

class TokenRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val customerAuthorizationService: CustomerAuthorizationService,
    private val tokenDAO: TokenDAO
) : Repository(apiVerifier), TokenRepository {

    override suspend fun getToken(
        grantType: String?,
        clientId: String?,
        clientSecret: String?,
        scope: String?
    ): Token? {

        var token = tokenDAO.getToken()

        // Make sure a device token is always stored
        if (token?.deviceToken.isNullOrEmpty()) {
            val uuid = UUID.randomUUID().toString()
            // A stored token with an empty device field keeps its other fields through copy. With
            // no stored token, a new Token holds only the UUID.
            token = token?.copy(deviceToken = uuid) ?: Token(deviceToken = uuid)
            // The record is persisted here, so later calls read the same identifier instead of
            // generating another.
            tokenDAO.insertToken(token)
        }

        return token
    }

    override suspend fun refreshToken(): Token? {

        // If nothing is stored yet, the request is sent with a null refresh token.
        val token = tokenDAO.getToken()

        val response:Token? = try {
            http {
                customerAuthorizationService.refreshTokens(
                    createJsonRequestBody("refreshToken" to token?.refreshToken)
                )
            }
        } catch (e: Exception) {

            // Any exception from the call returns early, so the stored token is left untouched.
            return null
        }

        // The stored token is overwritten with the response's access and refresh tokens. The
        // device token is read again from the DAO so it carries over. If the response itself is
        // null, both tokens are stored as null.
        tokenDAO.insertToken(
            Token(
                accessToken = response?.accessToken,
                refreshToken = response?.refreshToken,
                deviceToken = tokenDAO.getToken()?.deviceToken
            )
        )

        return response
    }
}
