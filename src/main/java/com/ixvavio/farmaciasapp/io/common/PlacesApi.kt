/*
 * Initializes the Places SDK with an API key and keeps one PlacesClient for the process, so init
 * must run before placesClient is read.
 */
package com.ixvavio.farmaciasapp.io.common

import android.content.Context
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient

object PlacesApi {

    lateinit var placesClient: PlacesClient

    fun init(context: Context) {
        Places.initialize(context, "YOUR_PLACES_API_KEY")
        placesClient = Places.createClient(context)
    }
}
