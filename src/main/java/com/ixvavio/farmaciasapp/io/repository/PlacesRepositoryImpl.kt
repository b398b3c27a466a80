/*
 * Turns Google Places SDK task callbacks into suspend functions. One function fetches a place by
 * ID and flattens its address components into a PlaceDetail. The other returns address
 * autocomplete predictions restricted to Brazil. Both wrap a PlacesClient task in
 * suspendCoroutine, resume with the mapped result on success, and rethrow the SDK exception on
 * failure, so callers await a value or catch an exception. Calls share no state beyond the
 * injected client.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import com.ixvavio.farmaciasapp.io.model.PlacePrediction
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class PlacesRepositoryImpl(private val placesClient: PlacesClient) : PlacesRepository {
    /**
     * Suspends until the fetch task completes. Only the two listeners resume the coroutine, so the
     * call waits for as long as the SDK task stays pending.
     */
    override suspend fun getPlaceDetail(id: String): PlaceDetail = suspendCoroutine { continuation ->
        // Specify the fields to return.
        val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS)

        // Construct a request object, passing the place ID and fields list.
        val request = FetchPlaceRequest.newInstance(id, placeFields)

        placesClient.fetchPlace(request)
            .addOnSuccessListener { response: FetchPlaceResponse ->
                val place = response.place

                // Each address field takes the first component whose types include the given
                // Places type tag. A missing component or a null component list gives null instead
                // of failing. Country and state take shortName for their codes.
                continuation.resume(PlaceDetail(
                    id = place.id,
                    name = place.name,
                    addressDescription = place.address,
                    lat = place.latLng?.latitude,
                    lng = place.latLng?.longitude,
                    street = place.addressComponents?.asList()?.firstOrNull { it.types.contains("route") }?.name,
                    number = place.addressComponents?.asList()?.firstOrNull { it.types.contains("street_number") }?.name,
                    neighborhood = place.addressComponents?.asList()?.firstOrNull { it.types.contains("sublocality_level_1") }?.name,
                    postalCode = place.addressComponents?.asList()?.firstOrNull { it.types.contains("postal_code") }?.name,
                    country = place.addressComponents?.asList()?.firstOrNull { it.types.contains("country") }?.name,
                    countryCode = place.addressComponents?.asList()?.firstOrNull { it.types.contains("country") }?.shortName,
                    state = place.addressComponents?.asList()?.firstOrNull { it.types.contains("administrative_area_level_1") }?.name,
                    stateCode = place.addressComponents?.asList()?.firstOrNull { it.types.contains("administrative_area_level_1") }?.shortName,
                    city = place.addressComponents?.asList()?.firstOrNull { it.types.contains("administrative_area_level_2") }?.name
                ))
            }.addOnFailureListener { exception: Exception ->
                continuation.resumeWithException(exception)
            }
    }

    /**
     * Each call creates a fresh session token, so consecutive queries are never grouped into one
     * autocomplete session.
     */
    override suspend fun queryPlaces(query: String): List<PlacePrediction> = suspendCoroutine { continuation ->
        val token = AutocompleteSessionToken.newInstance()

        val request = FindAutocompletePredictionsRequest.builder()
            .setTypeFilter(TypeFilter.ADDRESS)
            .setSessionToken(token)
            .setQuery(query)
            .setCountry("br")
            .build()

        placesClient.findAutocompletePredictions(request)
            .addOnSuccessListener { response ->
                val places = response.autocompletePredictions.map {
                    // Passing null as the style gives unstyled text, and toString drops any spans,
                    // so PlacePrediction holds plain strings.
                    PlacePrediction(
                        it.placeId,
                        it.getPrimaryText(null).toString(),
                        it.getSecondaryText(null).toString()
                    )
                }

                // Resumes with an empty list when the SDK returns no predictions.
                continuation.resume(places)
            }
            .addOnFailureListener { exception ->
                continuation.resumeWithException(exception)
            }
    }
}
