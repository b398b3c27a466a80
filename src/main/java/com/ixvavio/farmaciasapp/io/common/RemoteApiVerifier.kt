/*
 * Reports the API as available only when the body text of the verifier page is exactly "OK", and
 * treats any error as unavailable.
 */
package com.ixvavio.farmaciasapp.io.common

import org.jsoup.Jsoup

object RemoteApiVerifier : ApiVerifier {
    override fun isApiAvailable(): Boolean {
        return try {
            Jsoup.connect(Configs.apiVerifier).get().body().text() == "OK"
        } catch (e: Exception) {
            false
        }
    }
}
