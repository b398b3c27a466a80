/*
 * Declares fetching a token from grant type, client id, client secret and scope, all nullable,
 * plus a no-argument refresh; the companion's create builds a new TokenRepositoryImpl on each
 * call.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.Token

interface TokenRepository {
    companion object {
        fun create() = TokenRepositoryImpl(
            RemoteApiVerifier,
            RetrofitInitializer.customerAuthorizationService(),
            DatabaseInitializer.tokenDao()
        )
    }

    suspend fun getToken(grantType: String?, clientId: String?,
        clientSecret: String?,scope: String?): Token?
    suspend fun refreshToken(): Token?
}
