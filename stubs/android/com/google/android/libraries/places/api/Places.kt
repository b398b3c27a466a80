// A plain stand-in for the Google Places SDK entry point, because the only Places SDK the registry
// serves (6.x) cannot load with this build (Compose and Kotlin 2 era). Its client searches the
// addresses of the backend replacement over HTTP instead of Google's service.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {

    /** The key is not needed by the backend replacement, so it is not kept. */
    @JvmStatic
    fun initialize(context: Context, apiKey: String) = Unit

    @JvmStatic
    fun createClient(context: Context): PlacesClient = PlacesClient()
}
