/*
 * OkHttp calls this authenticator when a server answers with an authentication challenge. It
 * refreshes the token, blocking the thread, and retries the failed request with the new Bearer
 * header. Returning null makes OkHttp give up and hand back the failed response.
 */
package com.ixvavio.farmaciasapp.io.common

import com.ixvavio.farmaciasapp.io.repository.TokenRepository
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        // Locking on this instance makes concurrent failing requests refresh one at a time.
        synchronized(this) {
            val token = runBlocking {
                TokenRepository.create().refreshToken()
            }

            token?.accessToken?.also {
                // The old header is removed first so the retry carries exactly one Authorization
                // value.
                return response.request().newBuilder()
                    .removeHeader("Authorization")
                    .addHeader("Authorization", "Bearer $it")
                    .build()
            }

            return null
        }
    }
}
