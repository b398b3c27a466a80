/*
 * A single yes-or-no check on whether the API is available.
 */
package com.ixvavio.farmaciasapp.io.common

interface ApiVerifier {
    fun isApiAvailable(): Boolean
}
